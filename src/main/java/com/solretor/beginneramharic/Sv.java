package com.solretor.beginneramharic;

import android.app.Activity;

// The home screen, which the lesson, the extra word and the opening screen open.
public class Sv extends Activity {
}
