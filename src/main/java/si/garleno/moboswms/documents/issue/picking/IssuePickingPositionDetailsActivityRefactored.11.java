package si.garleno.moboswms.documents.issue.picking;

import static si.garleno.moboswms.SupportClasses.CommonFunctions.isAfterPantheonMinDate;
import static si.garleno.moboswms.SupportClasses.CommonFunctions.requestIsErrorJson;
import static si.garleno.moboswms.SupportClasses.CommonFunctions.requestShowFailure;

import android.app.Activity;
import android.gesture.GestureOverlayView;
import android.util.Log;
import android.util.Pair;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.components.BlockingAlertDialogBuilder;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestDocumentPositionDetailIds;
import si.garleno.moboswms.domain.response.ResponseAdditionalServices;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponsePackageTypes;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * Screen for the details of one picking position on an issue document. Amount changes pass through
 * due-date, serial and overshoot checks before they are sent to the server.
 */
public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity
    implements GestureOverlayView.OnGestureListener {

  // region Variables

  ItemStub itemStub;
  SerialStub serialStub;
  LotStub lotStub;

  public DocumentPositionViewLine currentPosition;
  public ResponseDocumentHead currentHead;
  public ResponseProduct currentProduct;
  /**
   * Holds the detail ids of the delete request in progress. It is cleared on every delete attempt.
   */
  public Set<Integer> currentDeleteDetailsIds = new HashSet<>();
  ResponseDocumentPositionList mDocumentPositionList;
  public boolean showAlert = true;
  List<ResponseAdditionalServices> deliveryServices = new ArrayList<>();
  List<ResponsePackageTypes> packageTypes = new ArrayList<>();
  public int deliveryCarrierId = -1;
  // When set, the user is prompted for return/issue SSCC codes.
  private boolean partialIssueTrackingChecked = false;

  BigDecimal diffAmount = BigDecimal.ZERO;
  int defaultMenu = R.menu.menu_position_details_issue_picking;
  int currentMenu = R.menu.menu_position_details_issue_picking;
  Activity activity;
  private Date packageDatePosition;
  Boolean doneSendingAddAmountRequest = true;

  List<Pair<BigDecimal, String>> itemStubOnChangeAmountBuffer = new ArrayList<>();
  BigDecimal guardValue = BigDecimal.ZERO;
  private ScheduledExecutorService scheduleTaskExecutor;
  ScheduledFuture<?> scheduledFuture;
  private volatile BigDecimal latestValue = BigDecimal.ZERO;
  private DocumentPositionViewLine.ProductPick currentPositionDetail;

  /**
   * Only picks that already have a server detail id are sent for deletion. Picks without one exist
   * only in the lists, so they are removed locally.
   */
  public void requestDeleteSerials(Set<DocumentPositionViewLine.ProductPick> productPickSet) {
    RequestDocumentPositionDetailIds requestDocumentPosition = new RequestDocumentPositionDetailIds();
    Set<Integer> listDocPosDetailId = new HashSet<>();
    for (DocumentPositionViewLine.ProductPick productPick : productPickSet) {
      if (productPick.getId_Document_Position_Detail() != null) {
        listDocPosDetailId.add(productPick.getId_Document_Position_Detail());
      }
    }
    // Cleared before the early return so that ids from an earlier delete are not left behind.
    currentDeleteDetailsIds.clear();
    if (listDocPosDetailId.isEmpty()) {
      if (lotStub != null && lotStub.listAdapter != null) {
        lotStub.listAdapter.removeSelected();
      }
      if (serialStub != null && serialStub.listAdapter != null) {
        serialStub.listAdapter.removeSelected();
        serialStub.listAdapter.ToggleCheckBoxVisibilityFromActivity(false);
      }
      this.currentMenu = this.defaultMenu;
      invalidateOptionsMenu();
      return;
    }
    // This is set before the SSCC prompt, so it keeps these ids even if the user cancels the
    // prompt.
    currentDeleteDetailsIds = listDocPosDetailId;
    // With partial-issue tracking, a return SSCC is required before deleting. Cancelling sends
    // nothing.
    if (partialIssueTrackingChecked) {
      promptForReturnSscc(
          sscc -> sendDeleteSerialsRequest(listDocPosDetailId, sscc),
          () -> {}
      );
      return;
    }
    sendDeleteSerialsRequest(listDocPosDetailId, null);
  }

  /**
   * returnSsccCode is null when partial-issue tracking is off.
   */
  private void sendDeleteSerialsRequest(java.util.Set<Integer> detailIds, String returnSsccCode) {
    RequestDocumentPositionDetailIds requestDocumentPosition = new RequestDocumentPositionDetailIds();
    requestDocumentPosition.id_worker = Session.getWorker(getApplicationContext()).getId_user();
    requestDocumentPosition.documentPositionDetailIds.addAll(detailIds);
    requestDocumentPosition.sscc_code = returnSsccCode;
    RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidIssuePickingApi.svc/", this);
    restInterface.deletePickingPositionDetails(requestDocumentPosition).enqueue(new Callback<ResponseDocumentPositionDetail>() {
      @Override
      public void onResponse(@NonNull Call<ResponseDocumentPositionDetail> call, @NonNull Response<ResponseDocumentPositionDetail> response) {
        // The helper handles error responses. An empty body is dropped without any message.
        if (requestIsErrorJson(activity, response))
          return;

        if (response.body() == null)
          return;

        onDeletePositionDetailsResponse(response.body());
      }

      @Override
      public void onFailure(@NonNull Call<ResponseDocumentPositionDetail> call, @NonNull Throwable t) {
        requestShowFailure(activity, t);
      }
    });
  }

  /**
   * The package date is sent as yyyy-MM-dd in the device's default time zone. Without a package
   * date an empty string is sent.
   */
  public void requestCheckIfExpectedAmountProcessed(final ResponseDocumentHead responseDocumentHead) {
    String date = "";
    if (packageDatePosition != null) {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      date = dateFormat.format(packageDatePosition);
    }
    RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidIssuePickingApi.svc/", this);
    restInterface.getIssuePickingDocumentPositionList(responseDocumentHead.id, false, null, date).enqueue(new Callback<ResponseDocumentPositionList>() {
      @Override
      public void onResponse(@NonNull Call<ResponseDocumentPositionList> call, @NonNull Response<ResponseDocumentPositionList> response) {
        if (requestIsErrorJson(activity, response))
          return;

        if (response.body() == null)
          return;

        checkClosePermissions(response.body());
      }

      @Override
      public void onFailure(@NonNull Call<ResponseDocumentPositionList> call, @NonNull Throwable t) {
        requestShowFailure(activity, t);
      }
    });
  }

  public void requestIsDocumentExactlyProcessed(ResponseDocumentHead responseDocumentHead) {
    if (responseDocumentHead == null)
      return;
    RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
    restInterface.isDocumentExactlyProcessed(responseDocumentHead.id).enqueue(new Callback<ResponseBoolean>() {
      @Override
      public void onResponse(@NonNull Call<ResponseBoolean> call, @NonNull Response<ResponseBoolean> response) {
        if (requestIsErrorJson(activity, response))
          return;

        if (response.body() == null)
          return;

        // Exactly processed: close permissions are checked against the cached position list, not a
        // freshly loaded one.
        if (response.body().boolVal) {
          showAlert = true;
          checkClosePermissions(mDocumentPositionList);
        } else {
          // Auto-forward needs both the preference and isAutoForwardAllowed().
          boolean goForward = CommonFunctions.getBooleanPreference(activity, "go_forward_when_position_processed");
          if (goForward) {
            if (isAutoForwardAllowed()) {
              callPositionNavigation(1);
            }
          }
        }
      }

      @Override
      public void onFailure(@NonNull Call<ResponseBoolean> call, @NonNull Throwable t) {
        requestShowFailure(activity, t);
      }
    });
  }

  public void requestSetNumberOfPackages(int id_Document_Head, int numberOfPackages) {
    RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
    restInterface.setNumberOfPackagesOnDocumentHead(id_Document_Head, numberOfPackages, Session.getWorker(getApplicationContext()).getId_user()).enqueue(new Callback<ResponseBoolean>() {
      @Override
      public void onResponse(@NonNull Call<ResponseBoolean> call, @NonNull Response<ResponseBoolean> response) {
        if (requestIsErrorJson(activity, response))
          return;

        if (response.body() == null)
          return;

        // && binds tighter than ||. The document closes when the server accepts and either there
        // are no delivery services, no package types and the carrier is not one of the listed ids,
        // or the package count is zero.
        if (response.body().boolVal &&
            deliveryServices != null && deliveryServices.size() == 0 && packageTypes.size() == 0 &&
            deliveryCarrierId != 13 && deliveryCarrierId != 2 && deliveryCarrierId != 3 &&
            deliveryCarrierId != 20 && deliveryCarrierId != 19 ||
            response.body().boolVal && numberOfPackages == 0) {
          requestCloseDocument(currentHead);
        }
      }

      @Override
      public void onFailure(@NonNull Call<ResponseBoolean> call, @NonNull Throwable t) {
        requestShowFailure(activity, t);
      }
    });
  }

  public void requestCloseDocument(ResponseDocumentHead responseDocumentHead) {
    RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
    restInterface.closeDocumentHead(Session.getWorker(getApplicationContext()).getId_user(), responseDocumentHead.id, 0).enqueue(new Callback<ResponseBoolean>() {
      @Override
      public void onResponse(@NonNull Call<ResponseBoolean> call, @NonNull Response<ResponseBoolean> response) {
        if (requestIsErrorJson(activity, response))
          return;

        if (response.body() == null)
          return;

        if (response.body().boolVal) {
          callDocumentsActivity();
        }
      }

      @Override
      public void onFailure(@NonNull Call<ResponseBoolean> call, @NonNull Throwable t) {
        requestShowFailure(activity, t);
      }
    });
  }

  /**
   * The scanned barcode also serves as the full barcode value.
   */
  public void requestCreateNewDocumentPosition(BigDecimal changedAmount, String barcode) {
    requestCreateNewDocumentPosition(changedAmount, barcode, null, null, null, barcode);
  }

  public void requestCreateNewDocumentPosition(final BigDecimal changedAmount, String barcode, final String serial, final Date serialDueDate, final String serialLot, final String barcodeFullValue) {
    requestCreateNewDocumentPosition(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, null);
  }

  /**
   * Returns silently without a head or product. Every rejection path resets diffAmount and the
   * item counter, except the intended-serial check.
   */
  public void requestCreateNewDocumentPosition(final BigDecimal changedAmount, String barcode, final String serial, final Date serialDueDate, final String serialLot, final String barcodeFullValue, final String issueFromSsccCode) {
    if (currentHead == null || currentProduct == null) return;
    boolean execute = true;

    // Due dates not after the minimum date are not checked.
    if (serialDueDate != null && isAfterPantheonMinDate(serialDueDate)) {
      // Setting 2006: 0 skips the expiry check, 2 asks for confirmation, and any other positive
      // value blocks the entry.
      int msgType = Session.getDocumentSetting(2006, getApplicationContext()).getIntValue();

      // Only the date part is compared, so a due date of today still passes.
      if (msgType > 0 && CommonFunctions.compareDatePart(serialDueDate, new Date()) < 0) {
        execute = false;
        if (msgType == 2) {
          BlockingAlertDialogBuilder.with(this)
              .setMessage(getString(R.string.serial_due_date_expired_warning))
              .setPositiveButton(R.string.yes, (dialog, which) -> checkOvershoot(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode))
              .setNegativeButton(R.string.no, (dialog, which) -> {
                diffAmount = BigDecimal.ZERO;
                if (itemStub != null) {
                  itemStub.clearAmountCounter();
                }
              })
              .show();

        } else {
          diffAmount = BigDecimal.ZERO;
          if (itemStub != null) {
            itemStub.clearAmountCounter();
          }
          AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.BLX_67), null, R.drawable.ic_lock_white_48dp, this, null);
          if (!isFinishing()) {
            alert.show();
          }
        }
        // The confirm path continues asynchronously in checkOvershoot.
        return;
      }
    }

     // On a delegated position, a serial that is not among the intended ones is rejected when
     // setting 1046 is 0.
     if (execute && serial != null && !serial.isEmpty()
          && currentPosition.getIs_Delegated() && !currentPosition.serialOrLOTExists(serial)
          && Session.getDocumentSetting(1046, this.getApplicationContext()).getIntValue() == 0
          ) {
        AlertDialog a = CommonFunctions.getAlertWithMessage(
            getString(R.string.intended_serial_is_mandatory_message),
            null,
            R.drawable.ic_warning_white_48dp, this, null);
        if (!isFinishing()) {
          a.show();
        }

    } else if (execute) {
      checkOvershoot(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode);
    }
  }

  /**
   * A null overshoot means the amount is invalid. Otherwise the overshoot is how far the amount
   * exceeds what may be picked.
   */
  private void checkOvershoot(final BigDecimal changedAmount, String barcode, final String serial, final Date serialDueDate, final String serialLot, final String barcodeFullValue, final String issueFromSsccCode) {
    BigDecimal overshoot = getAmountOvershootForOrderPositionDetail(changedAmount, currentPosition.getReservationStockCappedBlock());
    if (overshoot == null) {
      BlockingAlertDialogBuilder.with(this)
          .setMessage(getString(R.string.position_details_if_amount_not_valid_message))
          .setPositiveButton(R.string.ok, (dialog, which) -> {

          })
          .setOnDismissListener((dialog) -> {
            diffAmount = BigDecimal.ZERO;
            if (itemStub != null) {
              itemStub.clearAmountCounter();
            }
          })
          .show();
      return;
    }
    // Excess follows the sign of the ordered quantity. For orders of zero or more a positive
    // overshoot counts, for negative (return) orders a negative one.
    boolean overOverShootDetection = (currentPosition.getQty_Ordered_Normalized().signum() >= 0) ? (overshoot.compareTo(BigDecimal.ZERO) > 0) : (overshoot.compareTo(BigDecimal.ZERO) < 0);

    // Setting 1036 = 1 also treats a negative overshoot as excess when the quantity on the
    // document afterwards would be negative.
    if (overOverShootDetection
        || (Session.getDocumentSetting(1036, getApplicationContext()).getIntValue() == 1 &&
        (currentPosition.getQty_OnDoc_After().signum() < 0 && overshoot.compareTo(BigDecimal.ZERO) < 0))
    ) {

      // Capped amounts are pushed without the overshoot. For example, changed 5 and overshoot 2
      // sends 3.
      if (currentPosition.getReservationStockCappedBlock()) {
        BlockingAlertDialogBuilder.with(this)
            .setMessage(getString(R.string.position_details_if_more_than_ordered_amount_message_because_of_reservations))
            .setPositiveButton(R.string.ok, (dialog, which) -> executePushMessage(changedAmount.subtract(overshoot), barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode))
            .setOnDismissListener((dialog) -> {
              // The dismiss listener fires after OK as well, so the counter is always reset once
              // the dialog closes.
              diffAmount = BigDecimal.ZERO;
              if (itemStub != null) {
                itemStub.clearAmountCounter();
              }
            })
            .show();
      } else if ((currentPosition.getQty_Ordered_Total_For_Position().compareTo(BigDecimal.ZERO) < 0 ? (currentPosition.getQty_Already_OnDoc().compareTo(currentPosition.getQty_Ordered_Total_For_Position()) <= 0) : (currentPosition.getQty_Already_OnDoc().compareTo(currentPosition.getQty_Ordered_Total_For_Position()) >= 0))) {
        AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.picking_position_details_expected_amount_reached_message), null,
            R.drawable.ic_lock_white_48dp, this, null);
        if (!isFinishing()) {
          alert.show();
        }
        diffAmount = BigDecimal.ZERO;
        if (itemStub != null) {
          itemStub.clearAmountCounter();
        }
      } else {
        BlockingAlertDialogBuilder.with(this)
            .setMessage(getString(R.string.position_details_if_more_than_ordered_amount_message))
            .setPositiveButton(R.string.ok, (dialog, which) -> executePushMessage(changedAmount.subtract(overshoot), barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode))
            .setOnDismissListener((dialog) -> {
              diffAmount = BigDecimal.ZERO;
              if (itemStub != null) {
                itemStub.clearAmountCounter();
              }
            })
            .show();
      }
    } else {
      executePushMessage(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode);
    }
  }

  public void executePushMessage(BigDecimal changedAmount, String barcode, final String serial, final Date serialDueDate, final String serialLot, final String barcodeFullValue, final String issueFromSsccCode) {
    // The guard only logs a repeated identical amount. The push still goes ahead.
    if (guardValue.compareTo(changedAmount) == 0) {
      Log.e("COUNTERE", "ne sme biti enak: " + changedAmount);
    } else {
      guardValue = changedAmount;
    }
    // Product type 1 is debounced. Each change cancels the pending send and schedules a new one 1
    // s later. The task reads latestValue when it runs, so only the last value within the window
    // is sent. scheduleTaskExecutor must be set before this branch runs.
    if (currentProduct.id_product_type == 1) {
      if (scheduledFuture != null && !scheduledFuture.isDone()) {
        // cancel(false) does not interrupt a send that has already started.
        scheduledFuture.cancel(false);
      }
      latestValue = changedAmount; // Set the latest value
      IssuePickingPositionDetailsActivityRefactored thisActivity = this;
      // The Thread is only used as a Runnable and is never started itself. The executor runs it,
      // and it moves the push onto the UI thread.
      Thread thread = new Thread(() -> activity.runOnUiThread(() -> {
        thisActivity.pushPositionMessageToServer(latestValue, barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode);
      }));
      scheduledFuture = scheduleTaskExecutor.schedule(thread, 1000, TimeUnit.MILLISECONDS);
    } else {
      // Other product types are sent at once without debouncing.
      pushPositionMessageToServer(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode);
    }
  }

  /**
   * In partial-issue tracking, lowering an already filled amount needs a return SSCC. Otherwise an
   * issue SSCC is requested when the caller did not supply one.
   */
  private void pushPositionMessageToServer(final BigDecimal changedAmount, String barcode, final String serial, final Date serialDueDate, final String serialLot, final String barcodeFullValue, final String issueFromSsccCode) {
    // Determine whether we need an SSCC for the delivered quantity (partial-issue scenario)
    boolean zeroAmount = changedAmount.compareTo(BigDecimal.ZERO) == 0
        && currentProduct != null && currentProduct.id_product_type != 1;
    // Lowering is measured against the currently selected detail. Without a detail or a filled
    // quantity, nothing counts as lowering.
    boolean isLowering = currentPositionDetail != null
        && currentPositionDetail.getQty_Filled() != null
        && changedAmount.compareTo(currentPositionDetail.getQty_Filled()) < 0;

    // If flag is ON and the filled amount is lowered (not a zero amount), prompt return SSCC
    if (partialIssueTrackingChecked && !zeroAmount && isLowering) {
      promptForReturnSscc(returnSsccCode -> continuePushPositionMessageToServer(
          changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, returnSsccCode, issueFromSsccCode),
          () -> {
            // Cancel: reset UI to pre-edit state
            diffAmount = BigDecimal.ZERO;
            if (itemStub != null) itemStub.clearAmountCounter();
            // Resets the send state so the next amount change is not blocked or replayed from the
            // buffer.
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
      });
      return;
    }
    // Prompt for issue SSCC when setting is on and user didn't already
    // pick one (issueFromSsccCode == null).
    if (partialIssueTrackingChecked && issueFromSsccCode == null && !zeroAmount
        && askIssueSsccIfNeeded(changedAmount, pickedFromSscc
          -> continuePushPositionMessageToServer(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, null, pickedFromSscc))) {
      // askIssueSsccIfNeeded returned true, meaning it took over the flow. Its callback continues
      // the push, and the return SSCC stays null.
      return;
    }
    continuePushPositionMessageToServer(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, null, issueFromSsccCode);
  }

}
