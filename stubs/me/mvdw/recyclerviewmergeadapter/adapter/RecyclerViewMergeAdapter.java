// Stand-in for the RecyclerViewMergeAdapter library (not served by Maven Central): one list of several adapters,
// passing on their change notifications.
package me.mvdw.recyclerviewmergeadapter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerViewMergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    /** Each view type handed out: {adapter index, the adapter's own view type}. */
    private final List<int[]> viewTypes = new ArrayList<>();

    public void addAdapter(RecyclerView.Adapter adapter) {
        adapters.add(adapter);
        // Every kind of change in an added adapter, even one inserted or moved item, reaches this
        // adapter's observers only as notifyDataSetChanged, so RecyclerView gets no item ranges to
        // animate.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    /** {adapter index, position in that adapter} of a position in the merged list. */
    private int[] locate(int position) {
        int index = 0;
        while (position >= adapters.get(index).getItemCount()) {
            position -= adapters.get(index++).getItemCount();
        }
        return new int[]{index, position};
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        int type = adapters.get(at[0]).getItemViewType(at[1]);
        for (int i = 0; i < viewTypes.size(); i++) {
            if (viewTypes.get(i)[0] == at[0] && viewTypes.get(i)[1] == type) {
                return i;
            }
        }
        viewTypes.add(new int[]{at[0], type});
        return viewTypes.size() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int[] type = viewTypes.get(viewType);
        return adapters.get(type[0]).onCreateViewHolder(parent, type[1]);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        adapters.get(at[0]).onBindViewHolder(holder, at[1]);
    }
}
