package app.design.labels;

import android.os.Bundle;

import androidx.navigation.p_2;

import navigation.DrawerHelper;
import navigation.DrawerNavigation;

import compat.AbstractAppActivity;

import res.IdRes;

public class ColorSettingsActivity extends AbstractAppActivity {

    private DrawerHelper drawerHelper;

    @Override
    public boolean navigateUp() {
        return DrawerNavigation.navigateUp(p_2.a(this, IdRes.NAV_HOST), drawerHelper) || super.navigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
