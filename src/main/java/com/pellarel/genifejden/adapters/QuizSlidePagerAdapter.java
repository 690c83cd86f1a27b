package com.pellarel.genifejden.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

// Only declared as a field type by QuizRound; none of its members is used.
public class QuizSlidePagerAdapter extends FragmentStatePagerAdapter {

    public QuizSlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
