/*
 * On every resume, fetches the receive picking document's positions for one product and lists them
 * as linked orders; tapping an order opens its position detail. The product name and summed amount
 * come straight from the extras and are set once in onCreate. Because the list is requested again
 * in onResume, amounts changed in the detail screen appear on return.
 */
package si.garleno.moboswms.documents.receive.picking;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.WrapContentLinearLayoutManager;
import si.garleno.moboswms.adapters.DocumentPositionLinkedOrdersRecyclerAdapter;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;

/**
 * The orders linked to a receive picking document that hold one product (SPECIFIC_PRODUCT_ID): a
 * row per order with its received and expected amount; a row opens that order's position detail.
 * Opened with the extras of the positions screen's callDocumentPositionOrderSelection.
 */
public class ReceivePickingDocumentPositionLinkedOrders extends AppCompatActivity {

    /**
     * Read from the DOCUMENT_HEAD extra; onResume uses its id, so the extra must be present or the
     * request throws.
     */
    private ResponseDocumentHead mDocumentHead;
    private RecyclerView rvOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_picking_document_position_linked_orders);
        mDocumentHead = getIntent().getParcelableExtra("DOCUMENT_HEAD");
        ((TextView) findViewById(R.id.activity_receive_picking_document_position_linked_orders_tv_product)).setText(getIntent().getStringExtra("PRODUCT_NAME"));
        ((TextView) findViewById(R.id.activity_receive_picking_document_position_linked_orders_tv_amount)).setText(getIntent().getStringExtra("PICKING_DOCUMENTS_AMOUNT_SUM_FOR_PRODUCT"));
        rvOrders = findViewById(R.id.activity_receive_picking_document_position_linked_orders_rv_orders);
        rvOrders.setLayoutManager(new WrapContentLinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the head id, the two flags and the product id; a missing SPECIFIC_PRODUCT_ID extra
        // sends 0.
        WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this)
                .getReceivePickingDocumentPositionList(mDocumentHead.id, true, false, getIntent().getIntExtra("SPECIFIC_PRODUCT_ID", 0))
                .enqueue(new Callback<ResponseDocumentPositionList>() {
                    @Override
                    public void onResponse(Call<ResponseDocumentPositionList> call, Response<ResponseDocumentPositionList> response) {
                        // If requestIsErrorJson reports an error or the body is null, the method
                        // returns and the list shown before stays.
                        if (CommonFunctions.requestIsErrorJson(ReceivePickingDocumentPositionLinkedOrders.this, response) || response.body() == null) return;
                        // A new adapter is built for each response, replacing the whole previous
                        // list.
                        DocumentPositionLinkedOrdersRecyclerAdapter adapter = new DocumentPositionLinkedOrdersRecyclerAdapter(ReceivePickingDocumentPositionLinkedOrders.this, response.body());
                        adapter.setListeners(position -> {
                            // Converts the tapped server position into the DocumentPosition that
                            // the detail screen reads.
                            DocumentPosition documentPosition = new DocumentPosition();
                            documentPosition.fillData(position);
                            Intent intent = new Intent(getApplicationContext(), ReceivePickingPositionDetailsActivity.class);
                            // Copies every extra this screen received so that the detail screen
                            // has the same context. The two puts come after it, so they replace
                            // same-named keys such as the amount sum.
                            intent.putExtras(getIntent());
                            intent.putExtra("DOCUMENT_POSITION", documentPosition);
                            // Passes this order's expected amount instead of the product-wide sum,
                            // as plain text: 12.500 becomes "12.5", 100.00 becomes "100", and null
                            // becomes "0".
                            intent.putExtra("PICKING_DOCUMENTS_AMOUNT_SUM_FOR_PRODUCT", position.expected_amount == null ? "0"
                                    : position.expected_amount.stripTrailingZeros().toPlainString());
                            startActivity(intent);
                        });
                        rvOrders.setAdapter(adapter);
                    }

                    @Override
                    public void onFailure(Call<ResponseDocumentPositionList> call, Throwable t) {
                        // A failed call leaves the list empty or as it was and reports the failure
                        // through requestShowFailure.
                        CommonFunctions.requestShowFailure(ReceivePickingDocumentPositionLinkedOrders.this, t);
                    }
                });
    }
}
