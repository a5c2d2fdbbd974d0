/*
 * Maps the restart dialog layout and restart button ids from R to shorter constant names.
 */
package com.dorrevik.util;

import www.xdsw.Aoe.dangle.R;

/**游戏中的资源id*/
public final class ResourceIds {
	public static final class layout {
		public static final int restartDialog = R.layout.restart_dialog;
	}

	public static final class id {
		public static final int restartButton = R.id.restartButton;
	}
}
