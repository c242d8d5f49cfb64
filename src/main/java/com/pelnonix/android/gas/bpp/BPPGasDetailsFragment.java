/*
 * Builds a gas station's details page from a GasStation passed in the fragment arguments.
 * newInstance stores the station under "biz", and onCreate reads it back into mStation before any
 * view exists. onAttach must run before onViewCreated, because onViewCreated binds the name,
 * address, distance and four grade rows, wires both click targets to onClick, and then calls the
 * host's onDetailsDownloaded. The inflated root is kept in mView so that getAddressViewHeight can
 * measure the address block from outside.
 */
package com.pelnonix.android.gas.bpp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.gas.ReportPriceActivity;
import com.pelnonix.android.gas.log.BPPLogging;
import com.pelnonix.android.gas.util.UIUtil;
import com.pelnonix.android.gas.view.GasMIPListItem;

/**
 * Shows a gas station's name, address, distance and one price row per grade, and opens
 * ReportPriceActivity. The station comes from the arguments, so the fragment is rebuilt as it was
 * after a restore; the activity must implement BPPDetailsFragment.OnDetailFragmentListener.
 */
public class BPPGasDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * BPPActivity.onActivityResult thanks the user for any RESULT_OK, whatever the request code.
     */
    private static final int REQUEST_REPORT_PRICE = 1;

    /**
     * Read from the arguments in onCreate; used by onViewCreated for binding and by onClick for
     * logging and the report intent.
     */
    private GasStation mStation;
    /**
     * Root view from onCreateView; it is null before that call, so getAddressViewHeight depends on
     * the view having been created.
     */
    private View mView;
    /**
     * The host activity, cast in onAttach; a host that does not implement the listener fails there
     * with a ClassCastException.
     */
    BPPDetailsFragment.OnDetailFragmentListener mCallback;

    /**
     * The "biz" key must match the one onCreate reads, because the arguments are all the fragment
     * gets back after a restore.
     */
    public static BPPGasDetailsFragment newInstance(GasStation station) {
        BPPGasDetailsFragment fragment = new BPPGasDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("biz", station);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns 0 until a layout pass has sized the address block, so callers should ask only after
     * layout.
     */
    public int getAddressViewHeight() {
        return mView.findViewById(R.id.bpp_address_layout).getHeight();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (BPPDetailsFragment.OnDetailFragmentListener) getActivity();
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two registered in onViewCreated are ignored.
        switch (view.getId()) {
            case R.id.bpp_address_layout:
                mCallback.showMapInExpandState();
                break;
            case R.id.gas_report_prices: {
                // The click is logged with the station before the report screen is started.
                BPPLogging.getInstance().logClick(getContext(), view.getId(), mStation);
                Intent intent = new Intent(getContext(), ReportPriceActivity.class);
                // ReportPriceActivity receives the station under the same "biz" key this fragment
                // uses.
                intent.putExtra("biz", mStation);
                // Started from the activity so that BPPActivity.onActivityResult gets the result.
                requireActivity().startActivityForResult(intent, REQUEST_REPORT_PRICE);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null unless the fragment was built by newInstance, so direct
        // construction fails here.
        mStation = getArguments().getParcelable("biz");
        // Saved state is null only on first creation, so a page view is logged once and not again
        // after a rotation or restore.
        if (savedInstanceState == null) {
            BPPLogging.getInstance().logGasPageView(getContext(), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same root is both stored and returned, so mView and the fragment's view are one
        // object.
        return mView = inflater.inflate(R.layout.fragment_bpp_gas_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.bpp_gas_station_name)).setText(UIUtil.formatGasStationDisplayName(mStation));
        ((TextView) view.findViewById(R.id.bpp_business_address)).setText(UIUtil.formatGasAddressBPP(mStation));
        ((TextView) view.findViewById(R.id.bpp_address_distance_time)).setText(UIUtil.formatDistance(mStation.distance));
        ((GasMIPListItem) view.findViewById(R.id.gas_mip_regular)).setData(mStation, "regular");
        ((GasMIPListItem) view.findViewById(R.id.gas_mip_midgrade)).setData(mStation, "midgrade");
        ((GasMIPListItem) view.findViewById(R.id.gas_mip_premium)).setData(mStation, "premium");
        ((GasMIPListItem) view.findViewById(R.id.gas_mip_diesel)).setData(mStation, "diesel");
        // Both the address block and the report button route to onClick, which tells them apart by
        // view id.
        view.findViewById(R.id.bpp_address_layout).setOnClickListener(this);
        view.findViewById(R.id.gas_report_prices).setOnClickListener(this);

        // No download for a gas station: the page is shown as soon as the station is bound.
        mCallback.onDetailsDownloaded();
    }
}
