/*
 * Shows a list of JSON rows whose text and optional crest image come from rowText and crestUrl,
 * with a progress view and a message view. setData, showProgress, hideProgress and showError only
 * change state and then call update, which refreshes the list and both views. update returns early
 * until onCreateView has found the message view, so state set earlier is applied when the view is
 * made. The message shows only when nothing is loading and there are no rows. It reads as the load
 * error with its code when showError set one, and otherwise as no information.
 */
package com.renvato.liga1.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvato.liga1.BaseActivity;

import classic.soccer.league.uefa.champs.R;

import org.json.JSONObject;

import java.util.List;

/**
 * A list of JSON rows with a progress indicator and a message for no data or an error. Data set
 * before the view exists is shown when it is made. An activity that is an OnItemClickListener
 * gets the row clicks.
 */
public abstract class DataListFragment extends Fragment {
    private List<JSONObject> items;
    private boolean loading;
    private int errorCode;
    private View progress;
    private TextView message;

    /**
     * A single adapter reads items on each call, so after items changes only notifyDataSetChanged
     * is needed.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A row view passed back by the list is reused, and only its text and crest are
            // rebound.
            if (view == null) view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
            JSONObject item = items.get(position);
            ((TextView) view.findViewById(R.id.rowText)).setText(rowText(item));
            NetworkImageView crest = (NetworkImageView) view.findViewById(R.id.crest);
            String crestUrl = crestUrl(item);
            // A null crest URL hides the image for that row.
            crest.setVisibility(crestUrl == null ? View.GONE : View.VISIBLE);
            // The host activity must be a BaseActivity, since it supplies the image loader.
            crest.setImageUrl(crestUrl, ((BaseActivity) getActivity()).getImageLoader());
            return view;
        }
    };

    protected abstract String rowText(JSONObject item);

    protected String crestUrl(JSONObject item) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        // Only an activity that implements OnItemClickListener gets taps, and getItemAtPosition
        // gives it the row's JSONObject.
        if (getActivity() instanceof AdapterView.OnItemClickListener) {
            list.setOnItemClickListener((AdapterView.OnItemClickListener) getActivity());
        }
        progress = view.findViewById(R.id.progress);
        message = (TextView) view.findViewById(R.id.message);
        update();
        return view;
    }

    /** A list of rows, or null for none. */
    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        items = (List<JSONObject>) data;
        // New data clears any earlier error code.
        errorCode = 0;
        update();
    }

    public List<JSONObject> getItems() {
        return items;
    }

    public void showProgress() {
        loading = true;
        update();
    }

    public void hideProgress() {
        loading = false;
        update();
    }

    public void showError(int code) {
        // An error drops the rows, so the message view shows the error.
        items = null;
        errorCode = code;
        update();
    }

    private void update() {
        if (message == null) return;
        adapter.notifyDataSetChanged();
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        // For example, showError(503) shows load_error formatted with 503.
        message.setText(errorCode != 0 ? message.getResources().getString(R.string.load_error, errorCode)
                : message.getResources().getString(R.string.no_information_available));
        message.setVisibility(!loading && adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
