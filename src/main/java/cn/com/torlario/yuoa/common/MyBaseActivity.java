package cn.com.torlario.yuoa.common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the office app's screens.
 */
public class MyBaseActivity extends AppCompatActivity {
}
