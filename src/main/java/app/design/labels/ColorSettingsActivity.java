/*
 * Routes the toolbar Up action to the navigation controller of the nav host view, falling back to
 * the default Up handling when that controller cannot go up.
 */
package app.design.labels;

import android.os.Bundle;

import androidx.navigation.Navigation;

import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import androidx.appcompat.app.AppCompatActivity;

import res.IdRes;

public class ColorSettingsActivity extends AppCompatActivity {

    private AppBarConfiguration drawerHelper;

    @Override
    public boolean onSupportNavigateUp() {
        return NavigationUI.navigateUp(Navigation.findNavController(this, IdRes.NAV_HOST), drawerHelper) || super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
