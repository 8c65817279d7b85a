/*
 * Content screen opened for push notifications. Both on creation and on each new intent, it resets
 * the stored count for the intent's push type. onNewIntent reloads the title and URL from the new
 * extras and goes through checkLoginBeforeLoad. Each push type has its own preferences file and
 * key.
 */
package cc.ellavan.app.yun.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class YunMessageActivity extends YunContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The intent must carry extras. A missing "pushtype" reads as 0.
        int pushtype = intent.getExtras().getInt("pushtype");
        saveNotification(this,pushtype);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("onNewIntent","onNewIntent");
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        String titleStr = bundle.getString("title", "");
        firstUrl = url = bundle.getString("url");
        view.getTitle().setText(titleStr);
        int pushtype=bundle.getInt("pushtype");
        saveNotification(this, pushtype);

        checkLoginBeforeLoad(url);
    }

    /**
     * For pushType 3, this writes number3 = 0 in the file typeNumber3. apply stores it
     * asynchronously.
     */
    private void saveNotification(Context context, int pushType) {
        SharedPreferences prefs = context.getSharedPreferences("typeNumber"+pushType, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("number"+pushType, 0);
        edit.apply();
    }
}
