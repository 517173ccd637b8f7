/*
 * Shows login-provider icons built from the "useMembershipList" integer extra and starts an
 * NPAccount login for the icon tapped. onCreate fills two parallel lists of drawable ids and tags,
 * then draws them for the current orientation, and onConfigurationChanged clears and redraws them.
 * Each icon carries its tag, and onClick maps that tag back to a numeric login type for
 * npAccount.login. Results come through npListener or through the listener built in
 * onActivityResult. Both finish with RESULT_OK on code 0, finish with RESULT_CANCELED plus an
 * "errorCode" extra on 1301, and hand 1202 to resolveAlreadyLoginedUser.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nexon.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 계정 선택 Activity
 * 
 */
public class NXToyLoginATypeSelectActivity extends NPActivity implements View.OnClickListener {
	/**
	 * Tag strings are stored on each icon view and compared with equals in onClick, so any tag
	 * added in setAccountTypeDisplayInfo needs a matching branch there.
	 */
	private static final String TAG_NXONEID = "nxOneId";
	private static final String TAG_TWITTER = "twitter";
	private static final String TAG_FACEBOOK = "facebook";
	private static final String TAG_NEXON = "nexon";
	private static final String TAG_GUEST = "guest";
	private static final String TAG_GOOGLE_PLUS = "google +";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_NAVER = "naver";

	private TextView tvTitle;
	private TextView tvMessageArea;
	private NXToyLocaleManager localeManager;
	private LinearLayout llAccounTypeIcon;
	private View backBtn;
	private NXProgressDialog progressDialog;	
	private NPAccount npAccount;
	private View vTopContainer;
	private View vMidContainer;
	
	/**
	 * Parallel lists: index i of accountTypeImgList is the drawable and index i of
	 * accountTypeTagList is the tag of the same icon, and both drawing methods read them by that
	 * shared index.
	 */
	private ArrayList<Integer> accountTypeImgList = new ArrayList<Integer>();
	private ArrayList<String> accountTypeTagList = new ArrayList<String>();

	/**
	 * Icons per portrait row; drawAccountIconPort resets it to 2 or 3 on every call, and
	 * getImageCountPerLine reads it, so it must be set before that method runs.
	 */
	private int defaultImageCountPerLine = 3;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_select_type_a);
		
		// initialize must come first because it looks up vTopContainer, vMidContainer and
		// llAccounTypeIcon, which the later steps use.
		initialize();
		// The lists have to be filled before drawing, since both draw methods only read them.
		setAccountTypeDisplayInfo();
		
		// Any orientation other than portrait takes the landscape layout here.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait Mode
			drawAccountIconPort();
		} else {
			drawAccountIconLand();
		}
		
		vTopContainer.setVisibility(View.VISIBLE);
		vMidContainer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		vTopContainer.setVisibility(View.VISIBLE);
		vMidContainer.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The containers are hidden while paused and shown again in onResume.
		vTopContainer.setVisibility(View.GONE);
		vMidContainer.setVisibility(View.GONE);
	}
	
	/**
	 * activity 초기 처리
	 */
	protected void initialize() {
		npAccount = NPAccount.getInstance(this);
		progressDialog = new NXProgressDialog(this);
		this.localeManager = NXToyLocaleManager.getInstance();
		
		this.tvTitle = (TextView) findViewById(R.id.title);
		this.backBtn = findViewById(R.id.backBtn);
		this.llAccounTypeIcon = (LinearLayout) findViewById(R.id.accounTypeIconLayout);
		this.vTopContainer = findViewById(R.id.topContainer);
		this.vMidContainer = findViewById(R.id.midContainer);
		this.tvMessageArea = (TextView)findViewById(R.id.tvMessageArea);
		
		tvTitle.setText(this.localeManager.getString(R.string.np_email_login_title));
		// The back button is hidden, so this screen closes through onCloseBtnClick or the system
		// back key.
		backBtn.setVisibility(View.INVISIBLE);
		tvMessageArea.setText(this.localeManager.getString(R.string.np_login_select_account_type_msg));
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Existing rows are removed first; otherwise the redraw would append a second set of
		// icons. Orientation values other than portrait and landscape leave the current icons in
		// place.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 화면이 portrait 로 변경 되었을때
			this.llAccounTypeIcon.removeAllViews();
			this.drawAccountIconPort();
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 화면이 landscape 로 변경 되었을때
			this.llAccounTypeIcon.removeAllViews();
			this.drawAccountIconLand();
		}
	}
	
	/*
	 * Display되는 Account Icon 정보를 설정한다.
	 */
	private void setAccountTypeDisplayInfo() {
		// Clearing first keeps a repeated call from doubling the icons.
		accountTypeImgList.clear();
		accountTypeTagList.clear(); 
		
		//intent로 전달된 로그인 타입 목록으로 표시할 icon list를 구성
		ArrayList<Integer> useMembershipList = getIntent().getIntegerArrayListExtra("useMembershipList");
		
		// Icons follow the order of the intent list. A code not matched below adds nothing, and a
		// repeated code adds the same icon twice.
		for (Integer loginType : useMembershipList) {
			if(loginType == 101) {
				accountTypeImgList.add(R.drawable.btn_account_facebook);
				accountTypeTagList.add(TAG_FACEBOOK);
			}
			if(loginType == 103) {
				accountTypeImgList.add(R.drawable.btn_account_google);
				accountTypeTagList.add(TAG_GOOGLE_PLUS);
			}
			if(loginType == 102) {
				accountTypeImgList.add(R.drawable.btn_account_twitter);
				accountTypeTagList.add(TAG_TWITTER);
			}
			if(loginType == 1) {
				accountTypeImgList.add(R.drawable.btn_account_nexon);
				accountTypeTagList.add(TAG_NEXON);
			}
			if(loginType == 104) {
				accountTypeImgList.add(R.drawable.btn_account_naver);
				accountTypeTagList.add(TAG_NAVER);
			}
			if(loginType == 4) {
				accountTypeImgList.add(R.drawable.btn_account_email);
				accountTypeTagList.add(TAG_EMAIL);
			}
			if(loginType == 9999) {
				accountTypeImgList.add(R.drawable.btn_account_guest);
				accountTypeTagList.add(TAG_GUEST);
			}
		}
	}

	/**
	 * Back Button Click Event
	 */
	public void onBackBtnClick(View v) {
		// Both the back and close buttons end the screen with RESULT_CANCELED and no data.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Close Button Click Event
	 */
	public void onCloseBtnClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back is ignored while the progress dialog shows, so the activity stays open until a
		// login result dismisses the dialog.
		if(!progressDialog.isShowing()) {
			super.onBackPressed();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Each view wired to this listener is an icon whose tag is one of the TAG_ strings, and
		// the numeric type passed to login matches the code that produced that tag in
		// setAccountTypeDisplayInfo.
		String tag = (String) v.getTag();
		
		if(tag.equals(TAG_FACEBOOK)) {
			//페이스북 로그인 처리
			progressDialog.show();
			// The facebook, google, twitter, guest and naver branches show the progress dialog
			// before login. The nexon, email and nxOneId branches call login without it, so back
			// stays active for those.
			npAccount.login(NXToyLoginATypeSelectActivity.this, 101, npListener);
		} else if(tag.equals(TAG_GOOGLE_PLUS)) {
			//구글 로그인 처리
			progressDialog.show();
			npAccount.login(NXToyLoginATypeSelectActivity.this, 103, npListener);
		} else if(tag.equals(TAG_TWITTER)) {
			//트위터 로그인 처리
			progressDialog.show();
			npAccount.login(NXToyLoginATypeSelectActivity.this, 102, npListener);
		} else if(tag.equals(TAG_NEXON)) {
			//넥슨 컴 로그인 처리
			npAccount.login(NXToyLoginATypeSelectActivity.this, 1, npListener);
		} else if(tag.equals(TAG_EMAIL)) {
			// 이메일 로그인 처리
			npAccount.login(NXToyLoginATypeSelectActivity.this, 4, npListener);
		} else if(tag.equals(TAG_NXONEID)) {
			// NXOneId 로그인 처리
			npAccount.login(NXToyLoginATypeSelectActivity.this, 6, npListener);
		} else if(tag.equals(TAG_GUEST)) {
			//게스트 로그인 처리
			progressDialog.show();
			npAccount.login(NXToyLoginATypeSelectActivity.this, 9999, npListener);
		} else if(tag.equals(TAG_NAVER)) {
			// 네이버 로그인 처리
			progressDialog.show();
			npAccount.login(NXToyLoginATypeSelectActivity.this, 104, npListener);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// On cancel the dialog is dismissed before the result is forwarded, and the listener below
		// dismisses it again for any result it receives.
		if (resultCode == RESULT_CANCELED) {
			this.progressDialog.dismiss();
		}
		
		npAccount = NPAccount.getInstance(this);
		// The result goes to NPAccount with a new listener. Apart from dismissing the dialog, this
		// listener toasts only for 1201 and does nothing for other unlisted codes.
		npAccount.onActivityResult(NXToyLoginATypeSelectActivity.this, requestCode, resultCode, data, new NPListener()
		{
			@Override
			public void onResult(NXToyResult result)
			{
				progressDialog.dismiss();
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
					npAccount = NPAccount.getInstance(NXToyLoginATypeSelectActivity.this);
					// Passing this, the anonymous listener itself, routes the outcome of
					// resolveAlreadyLoginedUser back into this same onResult.
					npAccount.resolveAlreadyLoginedUser(NXToyLoginATypeSelectActivity.this,this);
				}
				else if(result.errorCode == 1201){
					Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Account Icon을 Portrait 화면 Orientation에 맞게 한번더 변경한다.
	 */
	public void drawAccountIconPort() {
		int iconLineNum = 0;
		
		int iconCountStart = 0;
		
		// Exactly four icons use two per row, which gives a 2x2 grid instead of a row of 3 and a
		// row of 1.
		if (accountTypeImgList.size() == 4) {
			/*
			 * 아이콘이 4개일 때는 한 줄에 2개씩 표시
			 */
			defaultImageCountPerLine = 2;
		} else {
			defaultImageCountPerLine = 3;
		}

		// Row count is a ceiling through integer division. For 5 icons at 3 per row it is (4/3)+1
		// = 2 rows, and for 4 icons at 2 per row it is (3/2)+1 = 2. For an empty list it is
		// (-1/3)+1 = 1, so one empty row is added.
		iconLineNum = ((accountTypeImgList.size() - 1) / defaultImageCountPerLine) + 1;
		
		for (int lineCount = 0; lineCount < iconLineNum; lineCount++) {
			LinearLayout ll = new LinearLayout(this);
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(	LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0f);
			ll.setLayoutParams(llParams);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			
			if (lineCount > 0) {
				// 이전 라인에 1개라도 icon이 표시되었다면 여백을 다음라인에 준다.
				llParams.topMargin = NXGraphicUtil.dipToPix(this, 15);
			}
			
			// This is the number of icons in this row, and iconCountStart is the list index of the
			// row's first icon.
			int imageCountPerLine = this.getImageCountPerLine(lineCount);

			for (int iconCount = 0; iconCount < imageCountPerLine; iconCount++) {
				ImageView iv = new ImageView(this);

				iv.setBackgroundResource(accountTypeImgList.get(iconCountStart + iconCount));

				LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0f);

				// 같은 라인에서 1개라도 Account icon이 표시 되었다면 다음 Icon에 대해 여백을 준다.
				if (iconCount != imageCountPerLine - 1) {
					ivParams.rightMargin = NXGraphicUtil.dipToPix(this, 15);
				}

				iv.setLayoutParams(ivParams);
				ll.addView(iv);
				
				// The tag at the same index as the drawable links this icon to its login branch in
				// onClick.
				iv.setTag(accountTypeTagList.get(iconCountStart + iconCount));
				iv.setOnClickListener(this);
			}

			llAccounTypeIcon.addView(ll);
			
			// The offset advances by a full row width; only the last row can be shorter, so this
			// stays correct for every row drawn.
			iconCountStart += defaultImageCountPerLine;
		}
	}
	
	/**
	 * Account Icon을 Landscape 화면 Orientation에 맞게 한번더 변경한다.
	 */
	public void drawAccountIconLand() {
		// Six icons with a NXDeviceUtil.getScreenWidth value of at most 800 fall back to the
		// portrait grid of two rows of three. A wider screen puts all six in one centred row.
		if (accountTypeImgList.size() == 6) {
			
			if (NXDeviceUtil.getScreenWidth(this.getWindowManager()) <= 800) {
				this.drawAccountIconPort();
			} else {
				LinearLayout ll = new LinearLayout(this);
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(	LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0f);
				ll.setLayoutParams(llParams);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);

				for (int iconCount = 0; iconCount < accountTypeImgList.size(); iconCount++) {
					ImageView iv = new ImageView(this);
					
					iv.setImageResource(accountTypeImgList.get(iconCount));

					LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0f);

					// 같은 라인에서 1개라도 Account icon이 표시 되었다면 다음 Icon에 대해 여백을 준다.
					if (iconCount != accountTypeImgList.size() - 1) {
						ivParams.rightMargin = NXGraphicUtil.dipToPix(this, 15);
					}

					iv.setLayoutParams(ivParams);
					ll.addView(iv);

					iv.setTag(accountTypeTagList.get(iconCount));
					iv.setOnClickListener(this);
				}

				llAccounTypeIcon.addView(ll);
			}
		} else {
			// Any count other than six puts every icon in a single centred row, whatever the
			// screen width.
			LinearLayout ll = new LinearLayout(this);
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(	LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0f);
			ll.setLayoutParams(llParams);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);

			for (int iconCount = 0; iconCount < accountTypeImgList.size(); iconCount++) {
				ImageView iv = new ImageView(this);
				
				iv.setImageResource(accountTypeImgList.get(iconCount));

				LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0f);

				// 같은 라인에서 1개라도 Account icon이 표시 되었다면 다음 Icon에 대해 여백을 준다.
				if (iconCount != accountTypeImgList.size() - 1) {
					ivParams.rightMargin = NXGraphicUtil.dipToPix(this, 15);
				}

				iv.setLayoutParams(ivParams);
				ll.addView(iv);

				iv.setTag(accountTypeTagList.get(iconCount));
				iv.setOnClickListener(this);
			}

			llAccounTypeIcon.addView(ll);
		}
	}

	/**
	 * 현재 라인의 한줄에 나타나는 Icon의 개수를 구한다.
	 */
	public int getImageCountPerLine(int lineCount) {
		// Row 0 takes the smaller of the list size and the row width, and row n takes what remains
		// after n full rows, capped at the row width. For 7 icons at 3 per row, row 0 gets 3, row
		// 1 gets 7-3=4 capped to 3, and row 2 gets 7-6=1.
		int loopCount = 0;

		if (lineCount == 0) {
			if (accountTypeImgList.size() <= defaultImageCountPerLine) {
				loopCount = accountTypeImgList.size();
			} else {
				loopCount = defaultImageCountPerLine;
			}
		} else {
			loopCount = accountTypeImgList.size() - (lineCount * defaultImageCountPerLine);
			
			if (loopCount > defaultImageCountPerLine) {
				loopCount = defaultImageCountPerLine;
			}
		}

		return loopCount;
	}
	
	private NPListener npListener = new NPListener()
	{
		@Override
		public void onResult(final NXToyResult result)
		{
			// Work is posted with runOnUiThread so the dialog, toast, setResult and finish run on
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();

					// 0 finishes with RESULT_OK, as in the onActivityResult listener. 1202 re-enters
					// this listener through resolveAlreadyLoginedUser.
					if (result.errorCode == 0) {
						setResult(RESULT_OK);
						finish();
					} else if (result.errorCode == 1301) {
						Intent intent = new Intent();
						intent.putExtra("errorCode",result.errorCode);
						setResult(RESULT_CANCELED,intent);
						finish();
					} else if (result.errorCode == 1202) {
						npAccount = NPAccount.getInstance(NXToyLoginATypeSelectActivity.this);
						npAccount.resolveAlreadyLoginedUser(NXToyLoginATypeSelectActivity.this, npListener);
					} else {
						// Any code other than 0, 1301 and 1202 shows errorText as a short toast
						// and leaves the screen open for another choice.
						Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results are forwarded to NPAccount together with this activity.
		npAccount.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
