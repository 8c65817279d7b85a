/*
 * Subclasses name an IView class; onCreate builds it reflectively and uses the view it inflates as
 * the content view.
 */
package cc.zalvania.presenter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cc.zalvania.view.IView;

/**
 * Activity 基类，内容视图由 getViewClass() 指定的 IView 创建
 */
public abstract class BaseActivity <T extends IView> extends AppCompatActivity {

    protected T view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            // The IView class needs a public no-argument constructor; if creation fails, onCreate
            // returns with view null and no content view set.
            view = getViewClass().newInstance();
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        setContentView(view.create(getLayoutInflater(),null));
    }

    protected abstract  Class<T> getViewClass();
}
