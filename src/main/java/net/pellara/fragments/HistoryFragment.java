/*
 * Lists every stored session in a RecyclerView and opens the tapped one in a detail activity.
 * onCreateView sets up the list, its tap handling and a progress dialog. onResume then calls
 * reloadSessions, which builds a new SessionAdapter from Session.getAll on the calling thread, so
 * the list is read again each time the screen comes back from a detail screen.
 */
package net.pellara.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.pellara.activities.SessionGeneralActivity;
import net.pellara.activities.SessionHolterActivity;
import net.pellara.adapters.SessionAdapter;
import net.pellara.demo.R;
import net.pellara.dialogs.ProgressDialog;
import net.pellara.models.SessionType;
import net.pellara.models.db.Session;
import net.pellara.touch.RecyclerTouchListener;

public class HistoryFragment extends Fragment {
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    ProgressDialog loadingDialog;

    /**
     * Needs loadingDialog and recyclerView from onCreateView; in this class it is called from
     * onResume, which comes after onCreateView.
     */
    public void reloadSessions() {
        loadingDialog.show();
        adapter = new SessionAdapter(getContext(), Session.getAll());
        recyclerView.setAdapter(adapter);
        loadingDialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        recyclerView = view.findViewById(R.id.list_history);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), SessionGeneralActivity.class);
                Bundle bundle = new Bundle();

                // The cast holds because reloadSessions is the only place in this class that
                // assigns the adapter, and it assigns a SessionAdapter.
                Session session = ((SessionAdapter) adapter).getSession(position);
                // Sessions whose type equals the CONTINUOUS code open SessionHolterActivity, and
                // all others open SessionGeneralActivity; both receive the session id under the
                // key "id".
                if (session.type == SessionType.CONTINUOUS.getCode())
                    intent = new Intent(getContext(), SessionHolterActivity.class);

                bundle.putLong("id", session.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        loadingDialog = new ProgressDialog(getActivity(), R.string.please_wait);

        return view;
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed on both pause and destroy, so it is not left showing once the
        // screen goes away.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        loadingDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadSessions();
    }
}
