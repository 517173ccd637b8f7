/*
 * Shows a fixed set of login buttons from the layout, hides those whose login code is missing from
 * the "useMembershipList" extra, and starts an NPAccount login from each button's click handler.
 * Button texts come from NXToyLocaleManager and are re-applied on resume and on configuration
 * change. While a login runs, nploginLoading is visible and back is ignored. Results come through
 * npListener or the listener built in onActivityResult, which finish the activity with RESULT_OK
 * or RESULT_CANCELED or show a message. For code 2091, npListener reads a message and a terms URL
 * from the JSON errorDetail and offers to open the URL.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nexon.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 계정 선택 Activity
 * 
 */
public class NXToyLoginSelectActivity extends NPActivity {
	public NPAccount npAccount;
	
	public LinearLayout nploginBox;
	/**
	 * Made visible when a login starts and hidden when a result arrives; onBackPressed reads its
	 * visibility to decide whether back closes the screen.
	 */
	public LinearLayout nploginLoading;
	
	private NXToyLocaleManager localeManager;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nplogin_select);
		
		npAccount = NPAccount.getInstance(this);
		localeManager = NXToyLocaleManager.getInstance();
		
		// textViewSetting and checkLayout find their views by id, so they can run before
		// nploginBox and nploginLoading are assigned below.
		textViewSetting();
		
		// fix ui
		checkLayout();
		
		nploginBox = (LinearLayout)findViewById(R.id.nplogin_box);
		nploginLoading = (LinearLayout)findViewById(R.id.nplogin_loading);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		// The box is hidden while paused and shown again in onResume.
		nploginBox.setVisibility(View.INVISIBLE);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Texts are re-read from localeManager on every resume, so a locale change made while away
		// shows up when the user returns.
		textViewSetting();
		nploginBox.setVisibility(View.VISIBLE);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		textViewSetting();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back closes the screen with RESULT_CANCELED only when no login is loading; Close ignores
		// its view argument.
		if (nploginLoading.getVisibility() != View.VISIBLE) {	
			Close(nploginBox);				
		}		
	}
	
	/*
	 * 사용 가능한 로그인 타입에 없는 버튼은 숨긴다.
	 */
	private void checkLayout() {
		// A null list leaves every button visible. Otherwise each button is hidden when its code
		// is absent: 1 nexon, 101 facebook, 103 google, 9999 guest and 3 naver channeling.
		ArrayList<Integer> useMembershipList = getIntent().getIntegerArrayListExtra("useMembershipList");
		if (useMembershipList != null) {
			
			if(!useMembershipList.contains(1)){ 	// 넥슨컴
				findViewById(R.id.nplogin_nxcom_btn).setVisibility(View.GONE);
			}
			if(!useMembershipList.contains(101)){ // 페이스북
				findViewById(R.id.nplogin_fb_btn).setVisibility(View.GONE);
			}
			if(!useMembershipList.contains(103)){ // 구글 
				findViewById(R.id.nplogin_gplus_btn).setVisibility(View.GONE);
			}
			if(!useMembershipList.contains(9999)){ 			// 게스트
				findViewById(R.id.nplogin_guest_btn).setVisibility(View.GONE);
			}
			if(!useMembershipList.contains(3)){ 			// 채널링 네이버
				findViewById(R.id.nplogin_naverchanneling_btn).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 로딩 
	 */
	public void Loading(View v) {		
		// This only writes a debug log and starts no login.
		NXLog.debug("NPA login...");
	}
	
	/**
	 * Back Button Click Event
	 */
	public void Close(View v) {
		setResult(RESULT_CANCELED);
		finish();		
	}
	
	/**
	 * activity 종료 처리
	 */
	@Override
	public void finish() {
		// Adds nothing to Activity.finish; every exit path in this class passes through it.
		super.finish();
	}
	
	/**
	 * 페이스북 로그인
	 */
	public void FBLogin(View v) {
		
		// Each login handler shows nploginLoading before calling login, so back stays blocked
		// until a listener hides the loading view again.
		nploginLoading.setVisibility(View.VISIBLE);		
		
		npAccount.login(NXToyLoginSelectActivity.this, 101, npListener);
	}
	
	/**
	 * 채널링 네이버  로그인
	 */
	public void NaverChannelingLogin(View v) {
		
		nploginLoading.setVisibility(View.VISIBLE);
		
		npAccount.login(NXToyLoginSelectActivity.this, 3, npListener);
	}

	/**
	 * 게스트 로그인
	 */
	public void GuestLogin(View v) {
		
		nploginLoading.setVisibility(View.VISIBLE);
		
		npAccount.login(NXToyLoginSelectActivity.this, 9999, npListener);
	}

	/**
	 * 구글 로그인
	 */
	public void GPlusLogin(View v) {
		
		nploginLoading.setVisibility(View.VISIBLE);
		
		npAccount.login(NXToyLoginSelectActivity.this, 103, npListener);
	}
	
	/**
	 * 넥슨컴(계정서버) 로그인
	 */
	public void ShowNXComLogin(View v) {
		nploginLoading.setVisibility(View.VISIBLE);
		npAccount.login(NXToyLoginSelectActivity.this, 1, npListener);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// On cancel the loading view is hidden before forwarding, and the listener below hides it
		// again for any result it gets.
		if (resultCode == RESULT_CANCELED) {
			nploginLoading.setVisibility(View.GONE);
		}
		
		npAccount = NPAccount.getInstance(this);
		// This listener toasts only for 1201. Other codes besides 0, 1301 and 1202, including
		// 2091, only hide the loading view.
		npAccount.onActivityResult(NXToyLoginSelectActivity.this, requestCode, resultCode, data, new NPListener()
		{
			@Override
			public void onResult(NXToyResult result)
			{
				nploginLoading.setVisibility(View.GONE);
				if (result.errorCode == 0) // 성공
				{
					setResult(RESULT_OK);
					finish();
				}
				else if (result.errorCode == 1301)
				{
					Intent intent = new Intent();
					intent.putExtra("errorCode",result.errorCode);
					setResult(RESULT_CANCELED, intent);					
					finish();
				}
				else if(result.errorCode == 1202){
					npAccount = NPAccount.getInstance(NXToyLoginSelectActivity.this);
					// Passing this, the anonymous listener, routes the outcome of
					// resolveAlreadyLoginedUser back into this same onResult.
					npAccount.resolveAlreadyLoginedUser(NXToyLoginSelectActivity.this,this);
				}
				else if(result.errorCode == 1201){
					Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		npAccount.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
	/**
	 * Sets the title and all five button labels from localeManager. Buttons hidden by checkLayout
	 * are labelled too, since findViewById still finds them.
	 */
	public void textViewSetting(){
		// title
		TextView tv = (TextView) findViewById(R.id.nplogin_title);
		tv.setText(localeManager.getString(R.string.nplogin_select_desc));
		
		// nxcom
		Button nxcomBtn = (Button)findViewById(R.id.nplogin_nxcom_btn);
		nxcomBtn.setText(localeManager.getString(R.string.nplogin_nxcom_btn));
		
		// fb
		Button fbBtn = (Button)findViewById(R.id.nplogin_fb_btn);
		fbBtn.setText(localeManager.getString(R.string.nplogin_fb_btn));
		
		// gp
		Button gplusBtn = (Button)findViewById(R.id.nplogin_gplus_btn);
		gplusBtn.setText(localeManager.getString(R.string.nplogin_gplus_btn));
		
		// guest
		Button guestBtn = (Button)findViewById(R.id.nplogin_guest_btn);
		guestBtn.setText(localeManager.getString(R.string.nplogin_guest_btn));
		
		// Naver
		Button naverChannelingBtn = (Button)findViewById(R.id.nplogin_naverchanneling_btn);
		naverChannelingBtn.setText(localeManager.getString(R.string.nplogin_naverchanneling_btn));
	}
	
	private NPListener npListener = new NPListener()
	{
		@Override
		public void onResult(final NXToyResult result)
		{
			// Work is posted with runOnUiThread so view changes, dialogs, toasts and finish run on
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					nploginLoading.setVisibility(View.GONE);
					// 0 finishes with RESULT_OK, 1301 finishes cancelled with the "errorCode" extra,
					// and 1202 re-enters this listener through resolveAlreadyLoginedUser.
					if (result.errorCode == 0) {
						setResult(RESULT_OK);
						finish();
					} else if (result.errorCode == 1301) {
						Intent intent = new Intent();
						intent.putExtra("errorCode",result.errorCode);
						setResult(RESULT_CANCELED,intent);
						finish();
					} else if (result.errorCode == 1202) {
						npAccount = NPAccount.getInstance(NXToyLoginSelectActivity.this);
						npAccount.resolveAlreadyLoginedUser(NXToyLoginSelectActivity.this,npListener);
					}// 채널링 네이버 약관 동의 필요 시 에러메세지와 약관 URL 안내
					else if (result.errorCode == 2091) {
						try {
							// errorDetail is parsed as JSON. A missing key makes getString throw,
							// which is caught below and only printed, so the user then sees no
							// message.
							JSONObject jsonObject = new JSONObject( result.errorDetail );
					    	final String channelingErrorMessage = jsonObject.getString("channelingErrorMessage");
					    	final String channelingUrl = jsonObject.getString("channelingUrl");
					    	
					    	// The dialog appears only when both values pass
					    	// NXStringUtil.isNotNull; otherwise errorText is shown as a toast.
					    	if ( NXStringUtil.isNotNull(channelingErrorMessage) && NXStringUtil.isNotNull(channelingUrl) ) {
					    		
					    		// 다이얼로그 생성
						    	new AlertDialog.Builder(NXToyLoginSelectActivity.this)
									.setTitle(localeManager.getString(R.string.alert))
									.setMessage(channelingErrorMessage)
									.setPositiveButton(localeManager.getString(R.string.npres_channeling_agree_btn), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// OK클릭시 약관 URL 열기
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( channelingUrl ));
											// The URL opens through ACTION_VIEW; this activity
											// stays open and the login is not retried.
											startActivity(intent);
										}
									}).setNegativeButton(localeManager.getString(R.string.npres_cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// it's on cancel
										}
									}).create().show();
				    			
					    	} else {
					    		Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
					    	}
					    	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else {
						// Any other code shows errorText as a short toast and keeps the buttons
						// available.
						Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};
}
