package james.lin.finger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.casee.adsdk.CaseeAdView;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 活动类 实现caseeAdView的广告监听
 * @see CaseeAdView.AdListener
 */
public class MainActivity extends Activity implements CaseeAdView.AdListener,android.view.View.OnClickListener {
	
	private static final String LOG_TAG = "MainActivity";   //tag.
	private static final int MENU_ABOUT = 1;
	private static final int MENU_EXIT = 0;
	private static final int MENU_HELP = 2;
	private EditText et;//指纹编码
	private TextView tv;//指纹文本结果
	private Button bt;
	CaseeAdView cav; 
	
	private MyHandle myHandle;
	
	private boolean isIllegal = false;//判断指纹编码的合法性——特殊字符
	private boolean isEmpty = false;//判断指纹编码不能为空
	private boolean isConnect = true;//判断是否网络连接
	private TextView result_textView;//预测结果
	
	private ProgressDialog progressDialog ;//进度框
	
	/**
	 * 创建方法
	 */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        setContentView(R.layout.main3);
        //查找上面定义的组件ID
        findView();
        //添加事件监听
        setListener();     
        
        Log.e(LOG_TAG, Thread.currentThread().getName());
    }
    /**
     * 查找相应的组件
     */
	private void findView()	{	
		tv = (TextView) findViewById(R.id.tv);
		result_textView = (TextView)findViewById(R.id.result_textview);
		et = (EditText) findViewById(R.id.et);//指纹编码框
		bt = (Button) findViewById(R.id.bt);//预测按钮
	}	
	
	/**
	 * 添加事件监听
	 */
	private void setListener()	{
		bt.setOnClickListener(this);	
	}
	/**
	 * 按钮事件的响应
	 */
	@Override
	public void onClick(View view) {
		//显示进度框
		progressDialog = ProgressDialog.show(this, "指纹预测中..", "预测中..请稍后....", true, true);
		
		//每次预测前重置状态
		isIllegal = false;
		isEmpty = false;
		isConnect = true;
		
		//开启线程实现网络连接操作——预测操作。
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					String No;
					// The text is read on the worker thread, not the UI thread.
					No = et.getText().toString();
					if(!TextUtils.isEmpty(No))	{
						checkLegal(No);
						if(!isIllegal){//字符串的合法性判断
							String strUrl = "http://www.dajiazhao.com/yuce/zwsm.asp?act=ok&zwdm=";				
							result = predict(strUrl,No);
						}//end if2
					}
					else{//是空的
						isEmpty = true;
					}
		
				}catch (Exception e) {//链接失败
					// Any exception from the request or parsing lands here, and result stays null.
					isConnect = false;
				}
		
				// Bound to the main looper so handleMessage runs on the UI thread. A message is
				// sent on every path, so the progress dialog is always dismissed.
				myHandle = new MyHandle(Looper.getMainLooper());
				Message msg = myHandle.obtainMessage();
				msg.what = 1;
				msg.obj = result;	
				msg.sendToTarget();				
			}//end run()
		}).start();
	}
	
	/**
	 * 创建OPTION MENU 菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		// The order argument lists help, then about, then exit.
		menu.add(Menu.NONE, MENU_HELP, 1, getResources().getText(
				R.string.MENU_HELP)).setIcon(R.drawable.help);
		menu.add(Menu.NONE, MENU_ABOUT, 2, getResources().getText(
				R.string.MENU_ABOUT)).setIcon(R.drawable.about);
        menu.add(Menu.NONE, MENU_EXIT, 3, getResources().getText(
				R.string.MENU_EXIT)).setIcon(R.drawable.exit);
		
		return true;
	}
	/**
	 *  OPTION MENU 菜单 点击 时事件实现
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case MENU_EXIT:
                finish();
                break;
		case MENU_ABOUT://关于
			 Intent aboutActivity = new Intent(this,AboutActivity.class);
             startActivity(aboutActivity);
             break;
		case MENU_HELP://帮助
			Intent theActivity = new Intent(this,HelpActivity.class);
            startActivity(theActivity);
			break;
		default:
			break;
		}
		return true;
	}
	 /**
	  *  弹出关于的对话框
      */
	private void alertAbout() {
			new AlertDialog.Builder(this).setTitle(R.string.MENU_ABOUT).setMessage(
					R.string.aboutInfo).setPositiveButton(R.string.ok_label,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i) {
						}
			}).create().show();
		}
	/**
	 * 检测指纹编码的合法性操作
	 * @param str 指纹编码
	 */
	private void checkLegal(String str){	
		// Only exactly five characters, each o, O, x or X, leave isIllegal false. "oxXoo" passes,
		// while "oxxo" and "oxxoa" set it true. It is never set back to false here.
		if(str.length()==5){
			for(int i=0;i<5;i++){
				String c = String.valueOf(str.charAt(i));
				if(c.equalsIgnoreCase("o")||c.equalsIgnoreCase("x")){}
				else{//不在指定字符中的字符
					isIllegal = true;
					break;
				}//end else
			}
		}
		else
			isIllegal = true;
	}
	
	 /**
     * 退出测试
     */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("提示信息").setMessage("你确定要退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MainActivity.this.finish();
								}
							}).setNegativeButton("取消", null).create().show();
			// Consumes the back key, so the activity only finishes when the user confirms.
			return true;
		} 
		return super.onKeyDown(keyCode, event);

	}
	/**
	 *  概要显示消息对话框 
	 * @param context
	 * @param title	
	 * @param text
	 * @param showOk 是否显示OK键 true显示，false不显示。
	 */
	public void showAlert(Context context, String title, String text, boolean showOk) {
		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(text);
		if (showOk) {
			alertBuilder.setNeutralButton("确定", new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();						
				}
			});
		}		
		alertBuilder.create().show();			
	}
	
	/**
	 * 预测方法——走网络连接实现网络预测。
	 * @param url 指纹预测网络站点
	 * @param No 传进来的指纹编码
	 * @return 预测的结果
	 * @throws Exception
	 */
	private String	predict(String url,String No) throws Exception{
		StringBuilder sb = new StringBuilder();
		Connection c = Jsoup.connect(url+No);
		
		// 50000 ms, a 50-second limit for connecting and reading.
		c.timeout(50000);

		Document doc = c.get();
		//根据font标签过滤
        Elements fonts = doc.select("font");

		// f becomes 1 once a font's own text equals the code exactly. The next font's text is the
		// result. With no match, or a match in the last font, an empty string is returned.
		int f = 0;
		//取指纹编码之后的那个font文本
		for(Element src:fonts){
			String str = src.ownText();
			if(f == 1){
				sb.append(str);
				break;
			}if(str.equals(No))
				f = 1;
		}

		//StringBuilder to String
		return sb.toString();		
	}

	@Override
	public void onReceiveAd(CaseeAdView adView) {
		
	}

	@Override
	public void onFailedToReceiveAd(CaseeAdView adView) {
		
	}

	@Override
	public void onReceiveRefreshAd(CaseeAdView adView) {
		
	}

	@Override
	public void onFailedToReceiveRefreshAd(CaseeAdView adView) {
		
	}
	
	/**
	 * 结合线程消息处理机制处理预测结果
	 * 
	 */
	class MyHandle extends Handler{

		public MyHandle() {
			super();
		}

		public MyHandle(Looper looper){
			super(looper);
		}
		
		/**
		 * 消息过滤 and 处理——实现向前台界面设置数据
		 */
		@Override
		public void handleMessage(Message msg) {
			Log.e(LOG_TAG, Thread.currentThread().getName());
			
			switch(msg.what){
			case 1:
				// A destroyed activity (exited or rotated) has no window left for an alert or the dialog.
				if(isDestroyed())
					break;
				// The invalid check comes first. Empty input skips validation, so isIllegal stays
				// false and isEmpty decides.
				if(isIllegal)//是不合法的
					MainActivity.this.showAlert(MainActivity.this,"提示信息", "请输入您正確的指纹代码！\n指纹代码输入出错，应该为5个X或O的字母！",true);
				else if(isEmpty)//是空的
					MainActivity.this.showAlert(MainActivity.this,"提示信息", "请输入您正確的指纹代码！\n指纹代码输入出错，应该为5个X或O的字母！",true);
				else if(!isConnect)
					MainActivity.this.showAlert(MainActivity.this,"提示信息", "预测失败:\n1.请检查您网络连接.\n2.请联系我们.!",true);
				else{
					String result = (String)msg.obj;
					result_textView.setText(getResources().getText(R.string.result));
					tv.setText(result);
					Log.e(LOG_TAG, result);
				}
				// Runs after every branch, so the dialog opened in onClick closes while the activity lives.
				progressDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}

	}

	

}
