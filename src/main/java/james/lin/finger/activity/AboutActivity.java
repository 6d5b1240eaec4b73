/*
 * On creation this screen sets the about layout as its whole content, and it keeps no state or
 * logic of its own.
 */
package james.lin.finger.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 关于界面，显示软件说明
 */
public class AboutActivity extends Activity {

	/**
	 * 创建方法
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
