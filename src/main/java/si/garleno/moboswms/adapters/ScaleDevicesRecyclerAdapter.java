/*
 * Lists ResponseScaleDevice names from a list given at construction and forwards a tapped device
 * to an optional listener. Rows are inflated with the adapter's own context, and their tap
 * handlers are rebuilt on each bind.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.response.ResponseScaleDevice;

/**
 * The worker's scales (ExternalApi.svc/getScaleDevices) to choose from; a tapped row goes to the item
 * click listener.
 */
public class ScaleDevicesRecyclerAdapter extends RecyclerView.Adapter<ScaleDevicesRecyclerAdapter.ScaleDeviceViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ResponseScaleDevice device);
    }

    private final Context mContext;
    private final List<ResponseScaleDevice> mDevices;
    private OnItemClickListener mItemClickListener;

    public ScaleDevicesRecyclerAdapter(Context context, List<ResponseScaleDevice> devices) {
        this.mContext = context;
        this.mDevices = devices;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ScaleDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the constructor's context, not the parent's, means the rows take that
        // context's theme.
        return new ScaleDeviceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.rv_scale_device_element, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ScaleDeviceViewHolder holder, int position) {
        ResponseScaleDevice device = mDevices.get(position);
        holder.tvName.setText(device.getName());
        // The device is captured per bind because holders are recycled. Taps do nothing until
        // setItemClickListener has supplied a listener.
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) mItemClickListener.onItemClick(device);
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mDevices != null ? mDevices.size() : 0;
    }

    public static class ScaleDeviceViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        ScaleDeviceViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.rv_scale_device_element_tv_name);
        }
    }
}
