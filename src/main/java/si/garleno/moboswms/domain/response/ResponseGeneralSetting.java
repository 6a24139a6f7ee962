/*
 * Holds one general-settings payload as plain fields, each a String or a boxed Boolean/Integer, so
 * every setting can be absent (null). Boolean and Integer getters turn null into false or 0 and
 * return primitives, so callers never unbox a null; String getters hand back whatever was stored,
 * null included. Setters store their argument unchanged, with no checks, so a null argument puts a
 * setting back to its default as the getters see it. One derived check,
 * isBulkDocumentConfirmationEnabled, combines two stored flags through their null-safe getters. No
 * call order is required, since nothing is computed until a getter runs.
 */
package si.garleno.moboswms.domain.response;

public class ResponseGeneralSetting {
	/**
	 * String settings have no default: their getters pass null straight through, so callers must
	 * handle a missing value themselves.
	 */
	private String erpSqlConnection;
	private String erpSqlUser;
	private String erpSqlPassword;
	private String erpCompareTableName;
	/**
	 * Boxed Boolean fields start as null; each matching is-getter reports null as false, so an
	 * unset flag and an explicit false look the same to callers.
	 */
	private Boolean sendEmpty;
	private Boolean authenticateUser;
	private Boolean addInfoToRoute;
	private Boolean showOnlyWokerAssignedDocuments;
	private Boolean logEnable;
	private Boolean dontBlockOrderInErp;
	/**
	 * Boxed Integer fields start as null; each matching getter reports null as 0, so an unset
	 * number and an explicit 0 look the same to callers.
	 */
	private Integer closedDocumentsStilLvisibleMinutes;
	private Integer logEventLevel;
	private Integer erp;
	private Integer defaultDateStart;
	private Integer vascoIssueOrderDocument;
	private Boolean allowExportRejectedDocumentWithErpNumber;
	private Integer licenceCount;
	private String saopSavePdfReportPpath;
	private String saopPdfReportApiClientId;
	private String pdfToPrinterProgramPath;
	private Boolean pricerApiEnabled;
	private Boolean jungheinrichEnabled;
	private String webserviceUsername;
	private String webservicePassword;
	private String webserviceAddress;
	private String webservicePath;
	/**
	 * Kept apart from webservicePassword; setting one never changes the other.
	 */
	private String webservicePasswordMd5;
	private String companyName;
	private String emailSenderAddress;
	private String emailReceiverAddress;
	private String emailSmtpUsername;
	private String emailSmtpPassword;
	private Integer emailSmtpPort;
	private String emailSmtpServer;
	private Boolean issuePickingUseHardReservations;
	private Boolean useScaleForAmount;
	private Integer deleteCourierLabelsOlderThanNoDays;
	private Boolean showCustomerPayer;
	private Boolean sendErpConnectionErrors;
	/**
	 * Kept as raw text; nothing in this class parses or checks it.
	 */
	private String visualizationStockUpdateTimespanString;
	private Integer ssccReuseTimePeriod;
	private Boolean leaveSsccEditable;
	private Boolean vascoUseProstoI2Field;
	private Boolean mandatoryScanOfCourierPackageNumberForPod;
	private String parserAddAiToLot;
	private String parserAddAiToSerial;
	private Boolean showPositionActivitiesSort;
	private Boolean signEachDeliveryNoteSeparately;
	private Boolean allowBulkPodDocumentConfirmation;

	public String getErpSqlConnection() {
		return erpSqlConnection;
	}

	public String getErpSqlUser() {
		return erpSqlUser;
	}

	public String getErpSqlPassword() {
		return erpSqlPassword;
	}

	public String getErpCompareTableName() {
		return erpCompareTableName;
	}

	/**
	 * Unboxes only after a null check, so an unset value gives 0 rather than a
	 * NullPointerException; a stored 15 gives 15.
	 */
	public int getClosedDocumentsStilLvisibleMinutes() {
		return closedDocumentsStilLvisibleMinutes != null ? closedDocumentsStilLvisibleMinutes : 0;
	}

	/**
	 * Same null-to-false pattern as every Boolean getter here: null gives false, and a stored TRUE
	 * gives true.
	 */
	public boolean isShowOnlyWokerAssignedDocuments() {
		return showOnlyWokerAssignedDocuments != null ? showOnlyWokerAssignedDocuments : false;
	}

	public boolean isLogEnable() {
		return logEnable != null ? logEnable : false;
	}

	public boolean isAuthenticateUser() {
		return authenticateUser != null ? authenticateUser : false;
	}

	public boolean isAddInfoToRoute() {
		return addInfoToRoute != null ? addInfoToRoute : false;
	}

	public boolean isSendEmpty() {
		return sendEmpty != null ? sendEmpty : false;
	}

	public boolean isDontBlockOrderInErp() {
		return dontBlockOrderInErp != null ? dontBlockOrderInErp : false;
	}

	/**
	 * A missing level reads as 0; any stored number, negative included, is returned unchanged.
	 */
	public int getLogEventLevel() {
		return logEventLevel != null ? logEventLevel : 0;
	}

	/**
	 * Unset reads as 0, so code that branches on this number takes whatever path it uses for 0
	 * when nothing was stored.
	 */
	public int getErp() {
		return erp != null ? erp : 0;
	}

	public int getDefaultDateStart() {
		return defaultDateStart != null ? defaultDateStart : 0;
	}

	public int getVascoIssueOrderDocument() {
		return vascoIssueOrderDocument != null ? vascoIssueOrderDocument : 0;
	}

	public boolean isAllowExportRejectedDocumentWithErpNumber() {
		return allowExportRejectedDocumentWithErpNumber != null ? allowExportRejectedDocumentWithErpNumber : false;
	}

	/**
	 * An unset count reads as 0, the same as a count that was explicitly set to 0.
	 */
	public int getLicenceCount() {
		return licenceCount != null ? licenceCount : 0;
	}

	public String getSaopSavePdfReportPpath() {
		return saopSavePdfReportPpath;
	}

	public String getSaopPdfReportApiClientId() {
		return saopPdfReportApiClientId;
	}

	public String getPdfToPrinterProgramPath() {
		return pdfToPrinterProgramPath;
	}

	public boolean isPricerApiEnabled() {
		return pricerApiEnabled != null ? pricerApiEnabled : false;
	}

	public boolean isJungheinrichEnabled() {
		return jungheinrichEnabled != null ? jungheinrichEnabled : false;
	}

	public String getWebserviceUsername() {
		return webserviceUsername;
	}

	public String getWebservicePassword() {
		return webservicePassword;
	}

	public String getWebserviceAddress() {
		return webserviceAddress;
	}

	public String getWebservicePath() {
		return webservicePath;
	}

	/**
	 * Returns the stored text as given; no hashing happens in this class.
	 */
	public String getWebservicePasswordMd5() {
		return webservicePasswordMd5;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getEmailSenderAddress() {
		return emailSenderAddress;
	}

	public String getEmailReceiverAddress() {
		return emailReceiverAddress;
	}

	public String getEmailSmtpUsername() {
		return emailSmtpUsername;
	}

	public String getEmailSmtpPassword() {
		return emailSmtpPassword;
	}

	/**
	 * A missing port reads as 0, the same as an explicit 0, so callers cannot tell the two apart.
	 */
	public int getEmailSmtpPort() {
		return emailSmtpPort != null ? emailSmtpPort : 0;
	}

	public String getEmailSmtpServer() {
		return emailSmtpServer;
	}

	public boolean isIssuePickingUseHardReservations() {
		return issuePickingUseHardReservations != null ? issuePickingUseHardReservations : false;
	}

	public boolean isUseScaleForAmount() {
		return useScaleForAmount != null ? useScaleForAmount : false;
	}

	/**
	 * An unset day count gives 0; negative values are not rejected by this class.
	 */
	public int getDeleteCourierLabelsOlderThanNoDays() {
		return deleteCourierLabelsOlderThanNoDays != null ? deleteCourierLabelsOlderThanNoDays : 0;
	}

	public boolean isShowCustomerPayer() {
		return showCustomerPayer != null ? showCustomerPayer : false;
	}

	public boolean isSendErpConnectionErrors() {
		return sendErpConnectionErrors != null ? sendErpConnectionErrors : false;
	}

	/**
	 * Returned as raw text with no parsing, so a malformed value reaches the caller unchanged.
	 */
	public String getVisualizationStockUpdateTimespanString() {
		return visualizationStockUpdateTimespanString;
	}

	/**
	 * Null gives 0, the same as an explicit 0.
	 */
	public int getSsccReuseTimePeriod() {
		return ssccReuseTimePeriod != null ? ssccReuseTimePeriod : 0;
	}

	public boolean isLeaveSsccEditable() {
		return leaveSsccEditable != null ? leaveSsccEditable : false;
	}

	public boolean isVascoUseProstoI2Field() {
		return vascoUseProstoI2Field != null ? vascoUseProstoI2Field : false;
	}

	/**
	 * Besides its own use, this flag vetoes isBulkDocumentConfirmationEnabled when it is true.
	 */
	public boolean isMandatoryScanOfCourierPackageNumberForPod() {
		return mandatoryScanOfCourierPackageNumberForPod != null ? mandatoryScanOfCourierPackageNumberForPod : false;
	}

	public String getParserAddAiToLot() {
		return parserAddAiToLot;
	}

	public String getParserAddAiToSerial() { return parserAddAiToSerial; }

	public boolean isShowPositionActivitiesSort() { return showPositionActivitiesSort != null ? showPositionActivitiesSort : false; }

	public boolean isSignEachDeliveryNoteSeparately() { return signEachDeliveryNoteSeparately != null ? signEachDeliveryNoteSeparately : false; }

	/**
	 * Reports only the stored flag; the combined check below also takes the mandatory-scan setting
	 * into account.
	 */
	public boolean isAllowBulkPodDocumentConfirmation() { return allowBulkPodDocumentConfirmation != null ? allowBulkPodDocumentConfirmation : false; }

	/**
	 * True only when bulk confirmation is allowed and a package-number scan is not mandatory. Both
	 * go through the null-safe getters. With allow=TRUE and mandatory=null, the result is true &&
	 * !false = true. With allow=TRUE and mandatory=TRUE, it is false. With allow=null, it is false
	 * whatever the other flag holds.
	 */
	public boolean isBulkDocumentConfirmationEnabled() {
		return isAllowBulkPodDocumentConfirmation() && !isMandatoryScanOfCourierPackageNumberForPod();
	}

	/**
	 * Setters assign directly, with no validation and no copying beyond the reference.
	 */
	public void setErpSqlConnection(String erpSqlConnection) {
		this.erpSqlConnection = erpSqlConnection;
	}

	public void setErpSqlUser(String erpSqlUser) {
		this.erpSqlUser = erpSqlUser;
	}

	public void setErpSqlPassword(String erpSqlPassword) {
		this.erpSqlPassword = erpSqlPassword;
	}

	public void setErpCompareTableName(String erpCompareTableName) {
		this.erpCompareTableName = erpCompareTableName;
	}

	/**
	 * Takes a boxed Integer so that null can be stored; the getter then reports 0.
	 */
	public void setClosedDocumentsStilLvisibleMinutes(Integer closedDocumentsStilLvisibleMinutes) {
		this.closedDocumentsStilLvisibleMinutes = closedDocumentsStilLvisibleMinutes;
	}

	/**
	 * Passing null here, or never calling this setter, makes isShowOnlyWokerAssignedDocuments
	 * return false.
	 */
	public void setShowOnlyWokerAssignedDocuments(Boolean showOnlyWokerAssignedDocuments) {
		this.showOnlyWokerAssignedDocuments = showOnlyWokerAssignedDocuments;
	}

	public void setLogEnable(Boolean logEnable) {
		this.logEnable = logEnable;
	}

	public void setAuthenticateUser(Boolean authenticateUser) {
		this.authenticateUser = authenticateUser;
	}

	public void setAddInfoToRoute(Boolean addInfoToRoute) {
		this.addInfoToRoute = addInfoToRoute;
	}

	public void setSendEmpty(Boolean sendEmpty) {
		this.sendEmpty = sendEmpty;
	}

	public void setDontBlockOrderInErp(Boolean dontBlockOrderInErp) {
		this.dontBlockOrderInErp = dontBlockOrderInErp;
	}

	public void setLogEventLevel(Integer logEventLevel) {
		this.logEventLevel = logEventLevel;
	}

	/**
	 * Stores any number as given; no range check is made here.
	 */
	public void setErp(Integer erp) {
		this.erp = erp;
	}

	public void setDefaultDateStart(Integer defaultDateStart) {
		this.defaultDateStart = defaultDateStart;
	}

	public void setVascoIssueOrderDocument(Integer vascoIssueOrderDocument) {
		this.vascoIssueOrderDocument = vascoIssueOrderDocument;
	}

	public void setAllowExportRejectedDocumentWithErpNumber(Boolean allowExportRejectedDocumentWithErpNumber) {
		this.allowExportRejectedDocumentWithErpNumber = allowExportRejectedDocumentWithErpNumber;
	}

	public void setLicenceCount(Integer licenceCount) {
		this.licenceCount = licenceCount;
	}

	public void setSaopSavePdfReportPpath(String saopSavePdfReportPpath) {
		this.saopSavePdfReportPpath = saopSavePdfReportPpath;
	}

	public void setSaopPdfReportApiClientId(String saopPdfReportApiClientId) {
		this.saopPdfReportApiClientId = saopPdfReportApiClientId;
	}

	public void setPdfToPrinterProgramPath(String pdfToPrinterProgramPath) {
		this.pdfToPrinterProgramPath = pdfToPrinterProgramPath;
	}

	public void setPricerApiEnabled(Boolean pricerApiEnabled) {
		this.pricerApiEnabled = pricerApiEnabled;
	}

	public void setJungheinrichEnabled(Boolean jungheinrichEnabled) {
		this.jungheinrichEnabled = jungheinrichEnabled;
	}

	public void setWebserviceUsername(String webserviceUsername) {
		this.webserviceUsername = webserviceUsername;
	}

	/**
	 * Does not update webservicePasswordMd5; the two are stored independently.
	 */
	public void setWebservicePassword(String webservicePassword) {
		this.webservicePassword = webservicePassword;
	}

	public void setWebserviceAddress(String webserviceAddress) {
		this.webserviceAddress = webserviceAddress;
	}

	public void setWebservicePath(String webservicePath) {
		this.webservicePath = webservicePath;
	}

	public void setWebservicePasswordMd5(String webservicePasswordMd5) {
		this.webservicePasswordMd5 = webservicePasswordMd5;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setEmailSenderAddress(String emailSenderAddress) {
		this.emailSenderAddress = emailSenderAddress;
	}

	public void setEmailReceiverAddress(String emailReceiverAddress) {
		this.emailReceiverAddress = emailReceiverAddress;
	}

	public void setEmailSmtpUsername(String emailSmtpUsername) {
		this.emailSmtpUsername = emailSmtpUsername;
	}

	public void setEmailSmtpPassword(String emailSmtpPassword) {
		this.emailSmtpPassword = emailSmtpPassword;
	}

	/**
	 * Any Integer is accepted, including values outside the usual port range, and null resets the
	 * getter result to 0.
	 */
	public void setEmailSmtpPort(Integer emailSmtpPort) {
		this.emailSmtpPort = emailSmtpPort;
	}

	public void setEmailSmtpServer(String emailSmtpServer) {
		this.emailSmtpServer = emailSmtpServer;
	}

	public void setIssuePickingUseHardReservations(Boolean issuePickingUseHardReservations) {
		this.issuePickingUseHardReservations = issuePickingUseHardReservations;
	}

	public void setUseScaleForAmount(Boolean useScaleForAmount) {
		this.useScaleForAmount = useScaleForAmount;
	}

	public void setDeleteCourierLabelsOlderThanNoDays(Integer deleteCourierLabelsOlderThanNoDays) {
		this.deleteCourierLabelsOlderThanNoDays = deleteCourierLabelsOlderThanNoDays;
	}

	public void setShowCustomerPayer(Boolean showCustomerPayer) {
		this.showCustomerPayer = showCustomerPayer;
	}

	public void setSendErpConnectionErrors(Boolean sendErpConnectionErrors) {
		this.sendErpConnectionErrors = sendErpConnectionErrors;
	}

	/**
	 * The parameter name differs from the field it fills, but the value is stored unchanged.
	 */
	public void setVisualizationStockUpdateTimespanString(String timespanString) {
		this.visualizationStockUpdateTimespanString = timespanString;
	}

	public void setSsccReuseTimePeriod(Integer ssccReuseTimePeriod) {
		this.ssccReuseTimePeriod = ssccReuseTimePeriod;
	}

	public void setLeaveSsccEditable(Boolean leaveSsccEditable) {
		this.leaveSsccEditable = leaveSsccEditable;
	}

	public void setVascoUseProstoI2Field(Boolean vascoUseProstoI2Field) {
		this.vascoUseProstoI2Field = vascoUseProstoI2Field;
	}

	/**
	 * Setting this to TRUE makes isBulkDocumentConfirmationEnabled false, whatever the
	 * bulk-confirmation flag holds.
	 */
	public void setMandatoryScanOfCourierPackageNumberForPod(Boolean mandatoryScanOfCourierPackageNumberForPod) {
		this.mandatoryScanOfCourierPackageNumberForPod = mandatoryScanOfCourierPackageNumberForPod;
	}

	public void setParserAddAiToLot(String parserAddAiToLot) {
		this.parserAddAiToLot = parserAddAiToLot;
	}

	public void setParserAddAiToSerial(String parserAddAiToSerial) { this.parserAddAiToSerial = parserAddAiToSerial; }

	public void setShowPositionActivitiesSort(Boolean showPositionActivitiesSort) { this.showPositionActivitiesSort = showPositionActivitiesSort; }

	public void setSignEachDeliveryNoteSeparately(Boolean signEachDeliveryNoteSeparately) { this.signEachDeliveryNoteSeparately = signEachDeliveryNoteSeparately; }

	/**
	 * Setting this to TRUE makes isBulkDocumentConfirmationEnabled true only while the
	 * mandatory-scan flag is null or false.
	 */
	public void setAllowBulkPodDocumentConfirmation(Boolean allowBulkPodDocumentConfirmation) { this.allowBulkPodDocumentConfirmation = allowBulkPodDocumentConfirmation; }
}
