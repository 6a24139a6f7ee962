package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.gesture.GestureOverlayView;
import android.util.Log;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import com.google.android.material.snackbar.Snackbar;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Interfaces.AlertDialogStockListRowClicked;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseStockForProductList;
import si.garleno.moboswms.domain.response.ResponseWorkerGroupPermission;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * Activity from where we enter the details of assigned position we want to
 * process
 */
public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener {

	Activity activity;

	@BindView(R.id.content_issue_picking_position_details_common_tv_item_code)
	TextView tvItemCode;

	@BindView(R.id.content_issue_picking_position_details_common_tv_location_code)
	TextView tvLocationCode;

	@BindView(R.id.content_issue_picking_position_details_common_tv_location_title)
	TextView tvLocationTitle;

	@BindView(R.id.content_issue_picking_position_details_common_tv_action)
	TextView tvAction;

	private DocumentPositionViewLine.ProductPick currentPositionDetail;

	public DocumentPositionViewLine currentPosition;
	public ResponseProduct currentProduct;
	public ResponseProduct currentSuggestedProduct; //za nenalagane izdaje
	public ResponseLocation currentLocation;
	public ResponseDocumentHead currentHead;

	private String lastProcessedContents = null;
	private String barcodeFull = null;
	private String productCode = null;

	public boolean showStockForLocation = true; // when set, the stock list for the product is shown

	public int warehouseId = 0;

	private GS1 gs1AnalyseResult = new GS1();
	private boolean userInput = false;
	boolean locationConfirmed = false;
	boolean productConfirmed = false;
	private boolean positionFilledByAutoConfirm = false;
	List<IFC.GS1ProcessStage> gs1ProcessStages = new ArrayList<>();
	int currentProductId = -1;
	int currentLocationId = -1;

	/**
	 * Runs under the activity lock so two scans cannot interleave. An SSCC is accepted only after
	 * both location and product are confirmed. Without an SSCC, GS1 input with AnalyseGS1 set goes
	 * through staged processing, and any other input is resolved as a product or a location.
	 */
	private synchronized void AnalyseBarcode(String contents, boolean AnalyseGS1) {
		userInput = true; // boolean - avtomatsko in ročno zajemanje kode.
		barcodeFull = gs1AnalyseResult.getOriginalInput() != null ? gs1AnalyseResult.getOriginalInput() : contents;
		BigDecimal bigDecimalCount = null;

		if (gs1AnalyseResult != null && gs1AnalyseResult.getSscc() != null && !gs1AnalyseResult.getSscc().isEmpty()) {
			if (!locationConfirmed || !productConfirmed) {
				AlertDialog adb = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_input_not_allowed_location_and_product_must_be_confirmed), null,
						R.drawable.ic_warning_white_48dp, activity, null, null, 0,
						EnumMessageBoxButtons.MessageBoxButtons.OK);

				if (!activity.isFinishing())
					adb.show();

			} else {
				String sscc = gs1AnalyseResult.getSscc();
				// Falls back to the suggested product, and to -1 when neither product is set.
				int idProduct = currentProduct != null ? currentProduct.id : currentSuggestedProduct != null ? currentSuggestedProduct.id : -1;
				int idLocation = currentLocation.id;

				if (requestCheckSSCCAcceptable(sscc, idProduct, idLocation)) {
					requestIssueSSCC(gs1AnalyseResult.getSscc(), currentHead.id);

				} else {
					AlertDialog adb = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_input_not_allowed_due_to_its_content_message), null,
							R.drawable.ic_warning_white_48dp, activity,
							null, null, 0,
							EnumMessageBoxButtons.MessageBoxButtons.OK);

					if (!activity.isFinishing())
						adb.show();

				}
			}

		} else {

			if (productConfirmed && locationConfirmed) { // IMEMO ŽE ENO OPCIJO -
				// PROIZVOD JE POTRJEN

				if (!gs1AnalyseResult.isGS1()) {
					// Only the last processed code is remembered, so the same code scanned again
					// later, after a different code, is processed again.
					if (Objects.equals(lastProcessedContents, contents)) {
						// The same contents already captured - just ignore
						// the
						// capture otherwise we will spawn unlimited request
					} else {
						// different hand - process it;
						lastProcessedContents = contents;

						ResponseProduct responseProduct = ProductRequest_Synchronous(contents);
						if (responseProduct != null) {
							if (currentProduct.id == responseProduct.id) {
								// matches the current product
								currentProduct = responseProduct;
								productCode = currentProduct.code;
								// productConfirmed is true on this branch, so the third argument
								// is 0. The last argument truncates each quantity to int before
								// subtracting, e.g. allocated 10, already on document 4 gives 6.
								ScheduleExternalDeviceTrigger(warehouseId, currentProduct.code, !productConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue()-currentPosition.getQty_Already_OnDoc().intValue());
							}
						}
					}
				}

				// A type 1 product scanned by its own code is recorded as the GTIN, so the check
				// below treats it as matched.
				if (currentProduct.id_product_type == 1 && contents.equalsIgnoreCase(currentProduct.code)) {
					// Product scanned with its code
					gs1AnalyseResult.setGtin(currentProduct.code);
				}

				if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() == 1) {
					// AUTO CONFIRM JE VKLJUČEN


					if (!gs1AnalyseResult.isGS1()) {
						// For non-GS1 input the raw code is taken as the lot (type 2) or the
						// serial (types 3 and 4).
						if (currentProduct.id_product_type == 2) { // lot
							gs1AnalyseResult.setLot(contents);
						} else if (currentProduct.id_product_type == 3 ||
							currentProduct.id_product_type == 4) { // serial
							gs1AnalyseResult.setSerial(contents);
						}
					}

					// A type 1 product that still has no GTIN is flagged as unmatched. Every other
					// case is flagged as matched.
					if (currentProduct.id_product_type == 1 && gs1AnalyseResult.getGtin() == null) {
						// Auto-Confirm je vključen in če je artikel - ni zaznan s strani GS1-ja je pa
						// v pravemu procesu (pravilno šifro ga skeniramo) - proizvod skenirana ročno
						gs1AnalyseResult.setGS1MatchResult(false);
						gs1AnalyseResult.setGS1FakeMatchResult(false);
					} else {
						gs1AnalyseResult.setGS1MatchResult(true); // nastavim true
						gs1AnalyseResult.setGS1FakeMatchResult(true);
					}

				} else {
					// AUTO CONFIRM JE IZKLJUČEN


					BigDecimal amount = BigDecimal.ZERO;

					if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 1) {
						// se v listi sporoča količina v GS1 zapisu
						if (gs1AnalyseResult.isGS1() && gs1AnalyseResult.getCount() != null) {
							if (CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()) != null) {
								if (CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).compareTo(BigDecimal.ZERO) > 0) {
									// A negative ordered quantity marks a reverse document, so a
									// GS1 count of 5 becomes -5.
									if (currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0) {// Reverse
										// document
										bigDecimalCount = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).negate();
									} else {
										bigDecimalCount = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount());
									}

								}
							}
						}
					}

					if (!gs1AnalyseResult.isGS1()) {
						// manuel input of code
						if (currentProduct.id_product_type == 2) { // lot
							gs1AnalyseResult.setLot(contents);
						} else if (currentProduct.id_product_type == 3 ||
							currentProduct.id_product_type == 4) { // serial - ke plus/minus
							gs1AnalyseResult.setSerial(contents);
						}
					}

					// Same match rule as in the auto-confirm branch.
					if (currentProduct.id_product_type == 1 && gs1AnalyseResult.getGtin() == null) {
						// Auto-Confirm je isklcjen in
						// če je artikel -ni zaznan s strani GS1-ja je pa v pravemu procesu (rpavilno šifro ga skeniramo)
						// proizvod skenirano ročno
						gs1AnalyseResult.setGS1MatchResult(false);

						gs1AnalyseResult.setGS1FakeMatchResult(false);
					} else {
						gs1AnalyseResult.setGS1MatchResult(true); // nastavim true
						gs1AnalyseResult.setGS1FakeMatchResult(true);
					}
				}

			}

			if (AnalyseGS1 && gs1AnalyseResult.isGS1()) {
				// Check GS1 codes to know exactly what are we scanning

				if (gs1AnalyseResult.isGS1() && Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 0) {
					// GS1 is scanned, but no processing of amounts - ignored
					if (gs1AnalyseResult.getCount() != null) {
						// Reset count to null
						gs1AnalyseResult.setCount(null);
					}

				}


				// Rebuilt on every scan, with GTIN always ahead of SERIAL. processGS1 consumes
				// only the first stage per call, and the rest stay in this list.
				gs1ProcessStages.clear();
				if (gs1AnalyseResult.getGtin() != null) {
					gs1ProcessStages.add(IFC.GS1ProcessStage.PROCESS_GTIN);
					productCode = gs1AnalyseResult.getGtin();
				}
				if (gs1AnalyseResult.getSerialOrLot() != null) {
					gs1ProcessStages.add(IFC.GS1ProcessStage.PROCESS_SERIAL);
				}

				if (gs1ProcessStages.size() > 0) {
					processGS1(gs1AnalyseResult, gs1ProcessStages);
				} else {
					// Fake GS1 results with no GTIN or serial/lot produce no warning.
					if (!gs1AnalyseResult.isFakeGS1()) {

						AlertDialog adb = CommonFunctions.getAlertWithMessage(getString(R.string.gs1_analyse_contains_no_relevant_data_warning), null,
								R.drawable.ic_warning_white_48dp, this, null);

						if (!this.isFinishing()) {
							adb.show();
						}
					}
				}

			} else {

				requestCheckIfProductOrLocation(contents, true);

			}

		}
	}

	private void showStockResultsForProduct(ResponseStockForProductList stockForProductList) {
		if (showStockForLocation) {
			// A null or empty stock list shows no dialog.
			if (stockForProductList != null && stockForProductList.stockList != null && stockForProductList.stockList.size() > 0) {

				AlertDialogStockListRowClicked alertDialogStockListRowClicked = product -> {
					// If the user has the rights to select the location by hand
					// continue, otherwise return a warning

					ResponseWorkerGroupPermission responseWorkerGroupPermission = Session
							.getWorkerGroupPermission(30, activity);
					// A missing permission 30 blocks manual location selection, just as a set one
					// does.
					if (responseWorkerGroupPermission == null || responseWorkerGroupPermission.bit_value) {
						AlertDialog adb = CommonFunctions.getAlertWithMessage(getString(R.string.block_manual_location_selection), null,
								R.drawable.ic_warning_white_48dp, activity, null, null);
						if (!activity.isFinishing()) {
							adb.show();
						}
						return;

					}

					requestGetLocation(product.location_code, false);
					// The product is requested from the stock row only when none is loaded yet.
					if (currentProduct == null) {
						requestGetProduct(null, product.product_code, "");

					}
				};

				CommonFunctions.getStockListDialog(activity, stockForProductList, alertDialogStockListRowClicked).show();
			}
		}
	}


	/**
	 * Takes and removes the first stage from stages and handles only that one.
	 */
	private synchronized void processGS1(GS1 gs1Analyse, List<IFC.GS1ProcessStage> stages) {

		if (stages.size() > 0) {
			IFC.GS1ProcessStage currentStage = stages.get(0);
			stages.remove(0);


			BigDecimal amount = null;

				switch (currentStage) {


					case PROCESS_GTIN:

						if (gs1Analyse.getSerial() != null && !gs1Analyse.getSerial().isEmpty()) {
							requestGetProduct(null, gs1Analyse.getGtin(), gs1Analyse.getSerial());
						} else {
							requestGetProduct(null, gs1Analyse.getGtin(), "");
						}

						break;

					case PROCESS_SERIAL:


						// A scan matching an alternate barcode of the product is rejected as a
						// serial and ends this stage.
						boolean isAlternateBarcode = CommonFunctions.CheckIfScannedBarcodeIsAlternateBarcode(currentPosition,
								currentProduct != null ? currentProduct.comparison_code : "",
								gs1Analyse.getOriginalInput());
						boolean plusMinus = false;
						if (currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0) {
							plusMinus = true;
						}

						if (isAlternateBarcode) {
							Snackbar
									.make(tvItemCode, String.format(getString(R.string.cannot_use_alternative_barcode_as_serial_message), gs1Analyse.getOriginalInput()), Snackbar.LENGTH_SHORT)
									.show();
							break;
						}

						// Continues when the position is not delegated, when the serial/lot is
						// already on the position, or when setting 1046 is on. Otherwise the
						// mandatory-serial warning is shown.
						if (currentProduct != null &&
								(currentPosition.getIs_Delegated() == false ||
										currentPosition.serialOrLOTExists(gs1AnalyseResult.getSerialOrLot(currentProduct.id_product_type)) ||
										Session.getDocumentSetting(1046, getApplicationContext()).getIntValue() == 1)) {//contains serial or ignore contained

							// Serial/lot handling needs both confirmations and does not apply to
							// type 1 products.
							if (!locationConfirmed || !productConfirmed || currentProduct.id_product_type == 1) {
								break;
							}

							// The quantity source is picked in this priority: auto-confirm (1017),
							// the GS1 count (1014), the pack amount (1015, only above 1), then one
							// unit (1016). If none applies, amount stays null.
							if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() == 1) {
								// Remaining quantity = allocated now − already on document −
								// already filled on the detail, e.g. 10 − 4 − 2 = 4.
								BigDecimal qty_Filled = currentPosition.getQty_Allocated_Now().subtract(currentPosition.getQty_Already_OnDoc());

								if (currentPositionDetail != null && currentPositionDetail.getQty_Filled() != null) {
									qty_Filled = qty_Filled.subtract(currentPositionDetail.getQty_Filled());
								} else {
									qty_Filled = qty_Filled.subtract(BigDecimal.ZERO);
								}

								// A serial (type 3) is always picked one unit at a time.
								if (currentProduct.id_product_type == 3) {
									if (qty_Filled.compareTo(BigDecimal.ONE) > 0) {
										qty_Filled = BigDecimal.ONE; // za serijsko potrebujemo vedno eno podanost serijske
									}
								}

								// A zero or negative remainder clears the count, so nothing is
								// auto-filled.
								if (qty_Filled.compareTo(BigDecimal.ZERO) > 0) {
									gs1Analyse.setCount(qty_Filled.toPlainString());
								} else {
									gs1Analyse.setCount(null);
									qty_Filled = null;
								}

								amount = qty_Filled;
							} else if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 1 &&
									gs1AnalyseResult.isGS1() && gs1AnalyseResult.getCount() != null &&
									CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()) != null &&
									CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).compareTo(BigDecimal.ZERO) > 0) {

								if (plusMinus) { // Reverse
									// document
									amount =
											CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).negate();

								} else {
									amount = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount());
								}
							} else if (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1 &&
									currentProduct.amount_in_pack_for_barcode != null &&
									currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) {

								if (plusMinus) { // Reverse
									// document
									amount = currentProduct.amount_in_pack_for_barcode.negate();
								} else {
									amount = currentProduct.amount_in_pack_for_barcode;
								}
							} else if (Session.getDocumentSetting(1016, getApplicationContext()).getIntValue() == 1) {
								if (plusMinus) { // Reverse
									// document
									amount = BigDecimal.ONE.negate();
								} else {
									amount = BigDecimal.ONE;
								}
							}


							// A null amount leaves any existing count unchanged.
							if (amount != null) {
								gs1AnalyseResult.setCount(amount.toPlainString());
							}

							if (currentProduct.id_product_type != 1) {
								// 2-šarža / 3-serijska
								String serialOrLot = currentProduct.id_product_type == 2 ? gs1Analyse.getLot() : gs1Analyse.getSerial();  // Get the code
								// The detail must be looked up before the check, because
								// checkScannedSerialIsAllowed reads currentPositionDetail.
								currentPositionDetail = currentPosition.getPickForSerial(serialOrLot);

								if (!checkScannedSerialIsAllowed(serialOrLot)) {
									break;
								}
							}


							if (currentProduct.id_product_type == 3 ||
									currentProduct.id_product_type == 4) {//  3 or 4 serial

								// Without a serial there is nothing to look up for serial
								// products.
								if (gs1AnalyseResult.getSerial() == null) break;

								currentPositionDetail = currentPosition.getPickForSerial(gs1Analyse.getSerial());

								Log.e("SERIJSKE A", "SER Analise: " + gs1Analyse.getSerial() + " SER detail: " +
										(currentPositionDetail != null ? currentPositionDetail.getSerial() : null)
										+ " DETAIL ID:" + (currentPositionDetail != null ? currentPositionDetail.getQty_Filled() : null));

								// Stock data is requested only once a location is known.
								if (currentLocation != null) {
									requestGetStockData(currentProduct.id, currentLocation.id, currentProduct.barcode, gs1Analyse.getSerial());
								}

							} else if (currentProduct.id_product_type == 2) {// product type je šarža

								if (gs1AnalyseResult.getLot() != null) {
									currentPositionDetail = currentPosition.getPickForSerial(gs1Analyse.getLot());

									if (currentPositionDetail != null && currentPositionDetail.getQty_Ordered_On_Detail().compareTo(BigDecimal.ZERO) == 0) {
										if (!checkScannedSerialIsAllowed(gs1Analyse.getLot())) {
											break;
										}
										analyseLot(gs1Analyse);
										return;
									} else {
										analyseLot(gs1Analyse);
									}
								}
							}

						} else {
							AlertDialog adb = CommonFunctions.getAlertWithMessage(getString(R.string.intended_serial_is_mandatory_message), "", R.drawable.ic_warning_white_48dp, activity, null, null, 0,
									EnumMessageBoxButtons.MessageBoxButtons.OK);
							if (!activity.isFinishing()) {
								adb.show();
							}
						}

						break;
				}//end of case switch

		} //endOf if stages.size>0


	}




	/**
	 * Allowed at once if the matching detail has a non-zero ordered quantity, or if the position
	 * is delegated and setting 1046 is on. The suggested-only restriction applies only when 1110
	 * is on and 1111 is not DATE_FIFO. FEFO exempts non-lot positions and reverse documents, and
	 * setting 2002 exempts everything.
	 */
	private boolean checkScannedSerialIsAllowed(String scannedBarcodeForComparison) {
		boolean isAllowed = true;


		if (currentPositionDetail != null && currentPositionDetail.getQty_Ordered_On_Detail().compareTo(BigDecimal.ZERO) != 0) {
			return true;
		}

		if (currentPosition.getIs_Delegated() == true &&
				Session.getDocumentSetting(1046, getApplicationContext()).getIntValue() == 1) {
			return true;

		}



		int autoCompleteSerialSettings = Session.getDocumentSetting(1110, getApplicationContext()).getIntValue();
		int serialAutoSelectSettings = Session.getDocumentSetting(1111, getApplicationContext()).getIntValue();


		if (autoCompleteSerialSettings == 1 && serialAutoSelectSettings != IFC.StockSortStrategy.SortMode.DATE_FIFO.getValue()) {

			if(serialAutoSelectSettings == IFC.StockSortStrategy.SortMode.FEFO.getValue() &&
					currentPosition.getProduct_Type() != 2){
				return true;
			}

			if(serialAutoSelectSettings == IFC.StockSortStrategy.SortMode.FEFO.getValue() &&
					currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0){
				return true;
			}


			if(Session.getDocumentSetting(2002, getApplicationContext()).getIntValue() == 1){
				return true;
			}

			// only the suggested serials or lots are allowed
			isAllowed = false;
			// Picks without a serial are skipped, and the match ignores case. With no picks the
			// scan is refused.
			for (DocumentPositionViewLine.ProductPick pick : currentPosition.getPicks()) {
				if (pick.getSerial() == null) {
					continue;
				}

				if (pick.getSerial().equalsIgnoreCase(scannedBarcodeForComparison)) {
					isAllowed = true;
					break;
				}
			}
			if (!isAllowed) {
				AlertDialog adb = CommonFunctions.getAlertWithMessage(getString(R.string.scanned_serial_or_lot_is_not_allowed_suggested_serials_or_lots_are_mandatory),
						null, R.drawable.ic_warning_white_48dp, this, null);
				if (!activity.isFinishing()) {
					adb.show();
				}
			}

		}

		return isAllowed;
	}

	/**
	 * && binds tighter than ||, so receipt forwarding means (1034 and 1031) or 1128. Auto forward
	 * is refused only when that holds, 1113 is on, and the position was filled by auto confirm.
	 */
	private boolean isAutoForwardAllowed () {
		boolean isForwardByReceiptAllowed = Session.getDocumentSetting(1034, getApplicationContext()).getIntValue() == 1 &&
				Session.getDocumentSetting(1031, getApplicationContext()).getIntValue() == 1 ||
				Session.getDocumentSetting(1128, getApplicationContext()).getIntValue() == 1 ;

		boolean isForwardByReceiptConfirmAllowed = Session.getDocumentSetting(1113, getApplicationContext()).getIntValue() == 1;


		return !isForwardByReceiptAllowed || !isForwardByReceiptConfirmAllowed || !positionFilledByAutoConfirm;
	}

	private void analyseLot(GS1 gs1Analyse) {
		currentPositionDetail = currentPosition.getPickForSerial(gs1Analyse.getLot());
		if (currentLocation != null) {
			requestGetStockData(currentProduct.id, currentLocation.id, currentProduct.barcode, gs1Analyse.getLot());
		}
	}


	public void updateScreenWithCurrentLocation(ResponseLocation location) {
		// A null location leaves the screen unchanged.
		if (location != null) {

			tvLocationCode.setText(location.barcode);

			if (location.id_location_type == 2) {
				// ground location
				tvLocationTitle.setText(R.string.position_details_ground_location);

				// A ground location (type 2) barcode is stored for the source activity only after
				// the location is confirmed. Any other location type clears the stored barcode.
				if (locationConfirmed) {

					if (isIssuePickingSourceActivity())
						CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_PICKING_GROUND_LOCATION_BARCODE, location.barcode, activity);
					else if (isIssueBatchPickingSourceActivity())
						CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_BATCH_PICKING_GROUND_LOCATION_BARCODE, location.barcode, activity);

				}
			} else {
				// standard locaton
				tvLocationTitle.setText(R.string.position_details_common_location);

				if (isIssuePickingSourceActivity())
					CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_PICKING_GROUND_LOCATION_BARCODE, null, activity);
				else if (isIssueBatchPickingSourceActivity())
					CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_BATCH_PICKING_GROUND_LOCATION_BARCODE, null, activity);

			}

			setActionText();

			currentLocationId = location.id;
			// -1 means no product yet, so stock is fetched only once both ids are known.
			if (currentProductId != -1) {
				getStockAmount();
			}
		}
	}

	private void setActionText() {
		// Action text set
		if (currentProduct != null && currentLocation != null) {
			if (currentProduct.id_product_type == 2 ||
					currentProduct.id_product_type == 3 ||
					currentProduct.id_product_type == 4 ) {
				if (currentProduct.id_product_type == 3 || currentPosition.getProduct_Type() == 4) {
					tvAction.setText(R.string.action_scan_serial);
				} else {
					tvAction.setText(R.string.action_scan_lot);
				}

			} else if (currentProduct.id_product_type == 1) {
				tvAction.setText(R.string.action_scan_product);
			}
		} else if (currentProduct != null && currentProduct.id_bookkeeping_type == 2) {
			// service product
			tvAction.setText(R.string.action_service_amount);
		}
	}


}
