package com.solretor.beginneramharic;

import android.app.Activity;

// The results and quiz screen, opened with yk_gx by the lesson and the opening screen.
public class Yn extends Activity {
}
