package com.elrilia.qtron.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrilia.qtron.android.model.RoomDetails;

import java.util.List;

/**
 * The rooms as pages of RoomFragment, opened at the room that was tapped.
 */
public class RoomsTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rooms_tab, container, false);
        @SuppressWarnings("unchecked")
        final List<RoomDetails> rooms = (List<RoomDetails>) getArguments().getSerializable("roomDetails");
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.room_pager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                bundle.putString("roomName", rooms.get(position).getRoomName());
                bundle.putString("roomType", rooms.get(position).getRoomType());
                bundle.putString("roomId", rooms.get(position).getRoomId());
                RoomFragment roomFragment = new RoomFragment();
                roomFragment.setArguments(bundle);
                return roomFragment;
            }

            @Override
            public int getCount() {
                return rooms.size();
            }
        });
        viewPager.setCurrentItem(getArguments().getInt("position"));
        return view;
    }
}
