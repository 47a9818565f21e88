/*
 * Central table of XML element names for the app's exchange files, grouped by module: documents
 * and their items, customers, products with price lists, CRM tasks, licences and payments to
 * settle. Every member is a compile-time String constant, so it can serve as a switch case label,
 * as LicenceModel.setValue does with the LICIT names. The compiler also inlines these values into
 * callers, which must therefore be rebuilt when a value changes. Several names share one literal
 * across modules, and a few ready-made opening and closing tags are built from these names for
 * writing list files.
 */
package pl.com.rennemex.android.mobile.library;

public class TagNames {
    /**
     * Standard XML declaration with a trailing newline. It is folded into DOCS_open, and XML
     * allows it only at the very start of a file, so code that starts with DOCS_open must not
     * write it again.
     */
    public static final String HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";

    public static final String System = "System";

    public static final String DOC_Signature = "Signature"; //kod wykorzystywany do walidacji dokumentu

    public static final String DOC_Action = "DocumentAction";
    public static final String DOC_AlreadyPaid = "AlreadyPaid";
    public static final String DOC_Currency = "Currency";
    public static final String DOC_DeliveryDate = "DeliveryDate";
    public static final String DOC_DeliveryNotes = "DeliveryNotes";
    public static final String DOC_DocumentAutoNumber = "DocumentAutoNumber";
    public static final String DOC_DocumentConfirmedNumber = "DocumentConfirmedNumber";
    public static final String DOC_DocumentCRMNumber = "DocumentCRMNumber";
    public static final String DOC_DocumentDate = "DocumentDate";
    public static final String DOC_DocumentNumber = "DocumentNumber";
    /**
     * Go by the literal, not the constant name, when matching file content: DOC_DocumentOuterType
     * writes "DocumentType", while DOC_DocumentType writes "DocumentInnerType" and
     * DOC_DocumentTypeName writes "DocumentInnerTypeName".
     */
    public static final String DOC_DocumentOuterType = "DocumentType";
    public static final String DOC_DocumentTypeName = "DocumentInnerTypeName";
    public static final String DOC_DocumentType = "DocumentInnerType";
    public static final String DOC_ExchangeDate = "ExchangeDate";
    public static final String DOC_ExchangeRate = "ExchangeRate";
    public static final String DOC_ExchangeTableNumber = "ExchangeTableNumber";
    public static final String DOC_Notes = "Notes";
    /**
     * The on-time discount is written as DiscountForPaymentOnTime, and DOC_TotalToPayGross below
     * is written as plain TotalToPay; the word gross appears only in the constant name.
     */
    public static final String DOC_OnTimeDiscount = "DiscountForPaymentOnTime";
    public static final String DOC_PaymentDate = "PaymentDate";
    public static final String DOC_PaymentType = "PaymentType";
    public static final String DOC_PriceCalcType = "VATCalculationType";
    public static final String DOC_TotalToPayGross = "TotalToPay";
    public static final String DOC_UserLogin = "UserLogin";
    public static final String DOC_WarehouseId = "WarehouseId";
    public static final String DOC_WarehouseName = "WarehouseName";

    /**
     * "DocumentId" is also the literal of PAYMENT_EXT_ID, so Java rejects both constants as case
     * labels in one switch, because duplicate case values are a compile error.
     */
    public static final String DOC_RecordID = "DocumentId";
    public static final String DOC_CarrierName = "CarrierName";

    /**
     * The Buyer constants map to Receiver* elements, so what the code calls the buyer is named
     * receiver in the files. These names stay distinct from the Customer* names that follow.
     */
    public static final String DOC_BuyerName = "ReceiverName";
    public static final String DOC_BuyerAddr1 = "ReceiverStreet";
    public static final String DOC_BuyerAddr2 = "ReceiverCity";
    public static final String DOC_BuyerCountryCode = "ReceiverCountryCode";
    public static final String DOC_BuyerPostCode = "ReceiverZIPCode";
    public static final String DOC_BuyerVATno = "ReceiverVATId";
    public static final String DOC_BuyerPhone = "ReceiverPhone";
    public static final String DOC_BuyerMobile = "ReceiverMobile";
    public static final String DOC_BuyerEmail = "ReceiverEmail";
    public static final String DOC_BuyerID = "ReceiverId";

    /**
     * These literals are identical to the CUST_* ones in the contact module (CustomerId,
     * CustomerCode, CustomerName, CustomerStreet and so on), so a document header and a customer
     * record use the same element names for the same data.
     */
    public static final String DOC_CustomerID = "CustomerId";
    public static final String DOC_CustomerCode = "CustomerCode";
    public static final String DOC_CustomerName = "CustomerName";
    public static final String DOC_CustomerDiscount = "CustomerDiscount";
    public static final String DOC_CustomerCountryCode = "CustomerCountryCode";
    public static final String DOC_CustomerAddr1 = "CustomerStreet";
    public static final String DOC_CustomerAddr2 = "CustomerCity";
    public static final String DOC_CustomerPostCode = "CustomerZIPCode";
    public static final String DOC_CustomerVATno = "CustomerVATId";
    public static final String DOC_CustomerPhone = "CustomerPhone";
    public static final String DOC_CustomerMobile = "CustomerMobile";
    public static final String DOC_CustomerEmail = "CustomerEmail";

    public static final String DOC_ITEM_LinkedItemRecordID = "LinkedItemRecordId"; //Item Record Id for items linked with each other
    public static final String DOC_ITEM_SugarFee = "SugarFee"; //Kwota opłaty cukrowej dla dokumentu i pozycji dokumentu
    /**
     * SugarFee and ItemIdReturnable are also the literals of PROD_SUGAR_FEE and PROD_RETURNABLE,
     * so an item and a product carry these values under identical elements.
     */
    public static final String DOC_ITEM_RETURNABLE = "ItemIdReturnable"; //Opakowanie dla pozycji dokumentu; Pozycja dokumentu które musi zostać zwrócona

    public static final String DOC_ITEM_PackagingCodes = "PackagingCodes"; //Dla pozycji służy do przechowywania opakowań zbiorczych
    /**
     * The product type element is literally "Service", the same literal that PROD_TYPE uses.
     */
    public static final String DOC_ITEM_ItemProductType = "Service"; //Rodzaj Towaru
    public static final String DOC_ITEM_ItemClassification = "ItemClassification"; //Klasyfikacje towaru
    public static final String DOC_ITEM_ItemTaxName = "TaxName";
    public static final String DOC_ITEM_ItemTaxRate = "TaxRate";
    public static final String DOC_ITEM_AmountMode = "AmountMode"; //Tryb Wartości symboli producenta, ilości rezerwowanych
    public static final String DOC_ITEM_ExtraBarcodes = "ExtraBarcodes"; //Kody EAN innych jednostek
    public static final String DOC_ITEM_BatchNumber = "BatchNumber"; //Numer LOT'a
    public static final String DOC_ITEM_ExpirationDate = "ExpirationDate"; //Data ważności
    public static final String DOC_ITEM_ItemId = "ItemId";
    public static final String DOC_ITEM_ItemSystemId = "SystemItemId";
    public static final String DOC_ITEM_ItemRecordId = "ItemRecordId";
    public static final String DOC_ITEM_ItemCode = "ItemCode";
    public static final String DOC_ITEM_ItemName = "ItemName";
    public static final String DOC_ITEM_ItemSymbol = "ItemSymbol";
    /**
     * Item quantity is written as "Quantity", without the Units wording of the constant name.
     */
    public static final String DOC_ITEM_ItemUnits = "Quantity";
    /**
     * A document item's unit of measure is "ItemUnit", whereas PROD_ITEM_UM on a product is
     * "ItemUM". They are separate elements, so code that copies a unit between an item and a
     * product has to switch names.
     */
    public static final String DOC_ITEM_ItemUM = "ItemUnit";
    public static final String DOC_ITEM_ItemPriceListId = "ItemPriceListId";
    public static final String DOC_ITEM_ItemGrossPrice = "GrossPrice";
    public static final String DOC_ITEM_ItemNetPrice = "NetPrice";
    public static final String DOC_ITEM_ItemDiscountedGrossPrice = "GrossPriceAfterDiscount";
    public static final String DOC_ITEM_ItemDiscountedNetPrice = "NetPriceAfterDiscount";
    /**
     * This is the item-level "Discount"; the document header uses "CustomerDiscount" and the
     * on-time payment discount uses "DiscountForPaymentOnTime".
     */
    public static final String DOC_ITEM_ItemDiscount = "Discount";
    public static final String DOC_ITEM_ItemVerifiedUnits = "VerifiedQuantity";
    public static final String DOC_ITEM_ItemReservedUnits = "ReservedQuantity";
    public static final String DOC_ITEM_AvgNetPurchasePrice = "AvgNetPurchasePrice";
    public static final String DOC_ITEM_LastNetPurchasePrice = "LastNetPurchasePrice";
    public static final String DOC_ITEM_ItemNo = "ItemNo";

    /** Document Item Module Record */
    public static final String DOC_ITEM_Item = "DocumentItem";
    /** Document Module Record */
    public static final String DOC_Document = "Document";

    public static final String DOCS_Name = "Documents"; //main list module
    /**
     * Opens a whole Documents file: the XML declaration, then <Documents> on its own line. Pair it
     * with DOCS_close, and write each record between DOC_open and DOC_close, so a one-document
     * file is DOCS_open + DOC_open + fields + DOC_close + DOCS_close.
     */
    public static final String DOCS_open = HEADER + "<" + DOCS_Name + ">\n";
    public static final String DOCS_close = "</" + DOCS_Name + ">\n";
    /**
     * Built by concatenating constants, so these are still compile-time constants. Renaming
     * DOC_Document changes both tags in every caller after a rebuild.
     */
    public static final String DOC_open = "<" + DOC_Document + ">\n";
    public static final String DOC_close = "</" + DOC_Document + ">\n";

    /**
     * DocumentPhotos is a separate element from TaskPhotos in the CRM meeting module.
     */
    public static final String DOC_photosList = "DocumentPhotos";

    //region Contact module
    public static final String CUSTS_Customers = "Customers"; //main list module
    /**
     * The record element inside the Customers list.
     */
    public static final String CUST_Customer = "Customer";

    public static final String CUST_CustomerInfo = "CustomerInfo"; //additional list

    /**
     * CUST_Id through CUST_EMail and CUST_Discount repeat literals of the DOC_Customer* names.
     * ShortName, Latitude, Longitude, PriceListId and Description occur only in this module, and
     * DOC_CustomerCountryCode has no CUST counterpart.
     */
    public static final String CUST_Id = "CustomerId";
    public static final String CUST_Code = "CustomerCode";
    public static final String CUST_Name = "CustomerName";
    public static final String CUST_ShortName = "CustomerShortName";
    public static final String CUST_Street = "CustomerStreet";
    public static final String CUST_City = "CustomerCity";
    public static final String CUST_ZIPCode = "CustomerZIPCode";
    public static final String CUST_VATId = "CustomerVATId";
    public static final String CUST_Phone = "CustomerPhone";
    public static final String CUST_Mobile = "CustomerMobile";
    public static final String CUST_EMail = "CustomerEmail";
    public static final String CUST_Latitude = "CustomerLatitude";
    public static final String CUST_Longitude = "CustomerLongitude";
    public static final String CUST_Discount = "CustomerDiscount";
    public static final String CUST_PriceListId = "CustomerPriceListId";

    /**
     * Unlike the other CUST names, neither of these two literals carries the Customer prefix.
     */
    public static final String CUST_TotalOutstandingAmount = "TotalOutstandingAmount";
    public static final String CUST_UnpaidInvoiceNumbers = "UnpaidInvoiceNumbers";

    public static final String CUST_Description = "CustomerDescription";

    /**
     * These literals also lack a module prefix (ContentDate, UserName), so they can be reused in
     * any module without renaming.
     */
    public static final String Content_Date = "ContentDate";
    public static final String Content_User = "UserName";

    //endregion

    //region Products module
    public static final String PRODS_Items = "Items"; //main list module
    public static final String PROD_Item = "Item"; //Record in list
    //region Head Fields
    public static final String PROD_ID = "ItemId";
    public static final String PROD_Code = "ItemCode";
    public static final String PROD_NAME = "ItemName";
    /**
     * The product symbol is "Symbol", while a document item uses "ItemSymbol", so the two differ
     * even though most product and item names match.
     */
    public static final String PROD_SYMBOL = "Symbol";
    public static final String PROD_ITEM_UM = "ItemUM";
    public static final String PROD_DESCRIPTION = "Description";
    public static final String PROD_GROSS_PRICE = "GrossPrice";
    public static final String PROD_NET_PRICE = "NetPrice";
    public static final String PROD_TAX_NAME = "TaxName";
    public static final String PROD_TAX_RATE = "TaxRate";
    public static final String PROD_TYPE = "Service";
    public static final String PROD_SUGAR_FEE = "SugarFee";
    public static final String PROD_RETURNABLE = "ItemIdReturnable";
    public static final String PROD_AVG_NET_PURCHASE_PRICE = "AvgNetPurchasePrice";
    public static final String PROD_LAST_NET_PURCHASE_PRICE = "LastNetPurchasePrice";
    public static final String PROD_QUANTITY_ON_STOCK = "QuantityOnStock";
    /**
     * The three PROD_DATA_BY_STOCK_* names share this prefix as one group, and their literals are
     * distinct from QuantityOnStock above.
     */
    public static final String PROD_DATA_BY_STOCK = "QuantitiesByStock";
    public static final String PROD_DATA_BY_STOCK_ID = "StockId";
    public static final String PROD_DATA_BY_STOCK_SYMBOL = "StockSymbol";
    public static final String PROD_DATA_BY_STOCK_QUANTITY = "QuantityByStock";
    /**
     * ItemVATName is an element separate from TaxName and TaxRate.
     */
    public static final String PROD_ITEM_VAT_NAME = "ItemVATName";
    public static final String PROD_ITEM_CLASSIFICATION = "ItemClassification";
    public static final String PROD_EXTRA_BARCODES = "ExtraBarcodes";
    //endregion

    public static final String PROD_PL_Item = "PriceList"; //additional list for product
    //region Head Fields
    public static final String PROD_PL_Ext_Id = "PriceListId";
    public static final String PROD_PL_Name = "PriceListName";
    public static final String PROD_PL_Net_Amount = "PriceListNetPrice";
    public static final String PROD_PL_Gross_Amount = "PriceListGrossPrice";
    //endregion

    /** The application version list module field */
    public static final String FileVersion = "FileVersion";
    //endregion

    //region CRM module
    public static final String CRM_Customer_Tasks = "Tasks"; //main module
    public static final String CRM_Customer_Task_List = "CustomerTaskList"; //additional list
    public static final String CRM_Task_List = "TaskList"; //additional list
    /**
     * CRM task fields start with Task, while the phone and meeting sub-elements use their own
     * Phone and Meeting prefixes.
     */
    public static final String CRM_Task = "Task";

    public static final String CRM_Task_Id = "TaskId";
    public static final String CRM_Task_Code = "TaskCode";
    public static final String CRM_Task_Date = "TaskDate";
    public static final String CRM_Task_Date_Start = "TaskDateStart";
    public static final String CRM_Task_Date_End = "TaskDateEnd";
    public static final String CRM_Task_User = "TaskUserLogin";
    public static final String CRM_Task_Action = "TaskAction";
    public static final String CRM_Task_Notes = "TaskNotes";
    public static final String CRM_Task_Status = "TaskStatus";

    /**
     * Phone fields drop the Task prefix in their literals; for example,
     * CRM_Task_Phone_Call_Duration is written as PhoneDuration.
     */
    public static final String CRM_Task_Phone = "TaskPhone"; //additional module
    public static final String CRM_Task_Phone_Number = "PhoneNumber";
    public static final String CRM_Task_Phone_Name = "PhoneName";
    public static final String CRM_Task_Phone_Carrier = "PhoneCarrier";
    public static final String CRM_Task_Phone_Box = "PhoneBox";
    public static final String CRM_Task_Phone_Call_Duration = "PhoneDuration";

    /**
     * Meeting coordinates are four separate elements, a latitude and longitude pair for the start
     * and another for the end.
     */
    public static final String CRM_Task_Meeting = "TaskMeeting"; //additional module
    public static final String CRM_Task_Meeting_Start_Latitude = "MeetingStartLatitude";
    public static final String CRM_Task_Meeting_Start_Longitude = "MeetingStartLongitude";
    public static final String CRM_Task_Meeting_End_Latitude = "MeetingEndLatitude";
    public static final String CRM_Task_Meeting_End_Longitude = "MeetingEndLongitude";
    /**
     * TaskPhotos and TaskDocuments are distinct from DOC_photosList's DocumentPhotos, so task and
     * document attachments never share an element name.
     */
    public static final String CRM_Task_Meeting_Photos = "TaskPhotos"; //additional module
    public static final String CRM_Task_Meeting_Documents = "TaskDocuments"; //additional module

    /**
     * The status dictionary names all share the Status stem; the list, the entry and its two
     * fields are four separate elements.
     */
    public static final String CRM_Dictionary_Status_List = "StatusList";
    public static final String CRM_Dictionary_Status = "Status";
    public static final String CRM_Dictionary_Status_Code = "StatusCode";
    public static final String CRM_Dictionary_Status_Name = "StatusName";
    //endregion

    //region Licences module
    public static final String LICIT_record = "Licence";
    /**
     * LicenceModel.marshal wraps the six names below in LICIT_record and writes them in the order
     * NIN, APP_CODE, APP_UUID, Date, Base, Extra. Its setValue accepts them in any order and
     * ignores any other tag, because its switch has no default branch.
     */
    public static final String LICIT_nin = "NIN";
    public static final String LICIT_app_code = "APP_CODE";
    public static final String LICIT_app_uuid = "APP_UUID";
    public static final String LICIT_base = "Base";
    /**
     * Carries the licence expiry as the decimal text of a long; LicenceModel writes this element
     * empty when no positive value is set.
     */
    public static final String LICIT_date = "Date";
    public static final String LICIT_extra = "Extra";
    //endregion

    public static final String Source_Id = "SourceId";

    //region Documents to Settle module
    public static final String PAYMENTS_TO_SETTLE = "PaymentToSettle";
    public static final String PAYMENT_ID = "PaymentId";
    /**
     * PAYMENT_EXT_ID reuses "DocumentId" from DOC_RecordID, and PAYMENT_DOCUMENT reuses
     * "DocumentNumber" from DOC_DocumentNumber.
     */
    public static final String PAYMENT_EXT_ID = "DocumentId";
    public static final String PAYMENT_DOCUMENT = "DocumentNumber";
    public static final String PAYMENT_PAYER = "Payer";
    public static final String PAYMENT_CASHIER = "Cashier";
    public static final String PAYMENT_DUE_DATE = "PaymentDueDate";
    /**
     * "AmountPaid" is an element separate from the document header's "AlreadyPaid".
     */
    public static final String PAYMENT_PAID_AMOUNT = "AmountPaid";
    public static final String PAYMENT_DUE_AMOUNT = "AmountToSettle";
    //endregion
}
