/*
 * Asks the server for the route plans and, once they arrive, shows their names as a single-choice
 * list. The tapped entry is passed to the listener as the full plan object. Nothing is cached, so
 * each call to show makes a new request.
 */
package si.garleno.moboswms.SupportClasses;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.response.ResponseRoutePlan;

/**
 * Lets the worker choose a route plan of the server (getRoutePlanList); the link dialog then lists
 * that plan's picking documents.
 */
public class InputRoutePlanDialog {

    public interface DialogListener {
        void onRoutePlanSelected(ResponseRoutePlan routePlan);
    }

    private final Activity mActivity;
    private final DialogListener mListener;

    public InputRoutePlanDialog(Activity activity, DialogListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Loads the route plans and shows them once they are there; choosing one closes the list.
     */
    public void show() {
        // The list dialog is built only in the callback, so nothing appears while the request
        // runs, and nothing appears at all when it fails.
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                .getRoutePlanList()
                .enqueue(new Callback<List<ResponseRoutePlan>>() {
                    @Override
                    public void onResponse(Call<List<ResponseRoutePlan>> call, Response<List<ResponseRoutePlan>> response) {
                        // When the activity is finishing, no dialog is opened over a closing
                        // window.
                        if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null || mActivity.isFinishing()) {
                            return;
                        }
                        List<ResponseRoutePlan> plans = response.body();
                        // names is filled in the same order as plans, so the tapped index which
                        // selects the matching plan. An empty result gives a list with only
                        // Cancel.
                        String[] names = new String[plans.size()];
                        for (int i = 0; i < names.length; i++) {
                            names[i] = plans.get(i).route_name;
                        }
                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.dialog_link_route_plan_search_hint)
                                .setItems(names, (dialog, which) -> mListener.onRoutePlanSelected(plans.get(which)))
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }

                    @Override
                    public void onFailure(Call<List<ResponseRoutePlan>> call, Throwable t) {
                        // A transport failure is reported, and no list is shown.
                        CommonFunctions.requestShowFailure(mActivity, t);
                    }
                });
    }
}
