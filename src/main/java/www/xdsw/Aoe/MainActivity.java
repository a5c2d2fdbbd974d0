package www.xdsw.Aoe;

import android.app.Activity;

//替身(stand-in): 游戏主界面是原生 cocos2d-x 程序, 不在本源码中
public class MainActivity extends Activity {
}
