/*
 * Supplies a ViewPager2 with its two login pages. FragmentStateAdapter asks createFragment for a
 * new fragment per position and keeps the fragments' state through the given manager and
 * lifecycle. Every position other than 0 gets the delivery fragment.
 */
package si.garleno.moboswms.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import si.garleno.moboswms.LoginDeliveryTabFragment;
import si.garleno.moboswms.LoginWarehouseTabFragment;

/**
 * The two login tabs: 0 the warehouse login, 1 the delivery login.
 */
public class LoginViewPagerAdapter extends FragmentStateAdapter {

    public LoginViewPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return position == 0 ? new LoginWarehouseTabFragment() : new LoginDeliveryTabFragment();
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
