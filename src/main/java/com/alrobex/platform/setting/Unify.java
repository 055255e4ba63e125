package com.alrobex.platform.setting;

import android.view.View;

/**
 * 设置子界面的共同约定：点击、单选、初始状态
 */
public interface Unify {

	/** 布局中 android:onClick="recogclick" 的点击 */
	void recogclick(View v);

	/** 只保留 id 这一项选中 */
	void showOrGone(int id);

	/** 按已保存的设置显示 */
	void ini();
}
