/*
 * On creation this screen sets the help layout as its whole content, and it keeps no state or
 * logic of its own.
 */
package james.lin.finger.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 帮助界面，显示指纹代码的输入方法
 */
public class HelpActivity extends Activity {

	/**
	 * 创建方法
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
