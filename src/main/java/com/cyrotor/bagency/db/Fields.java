/*
 * Holds string constants, nearly every one of which has exactly its own identifier as its value,
 * so other code can write a checked name instead of repeating a literal. As interface fields they
 * are implicitly public, static and final. As compile-time constants their text is copied into
 * each class that uses them, so a changed value reaches a caller only once that caller is
 * recompiled. Any class that implements Fields can use the names unqualified, and a nested
 * SearchType interface holds a small extra group. There are no methods and no mutable state, so no
 * call order applies; the traps lie in names whose value differs from the name and in distinct
 * names that share one value.
 */
package com.cyrotor.bagency.db;

/**
 * An implementing class inherits every constant here. If it also inherits a field of the same name
 * from another interface or a superclass, an unqualified use of that name fails to compile as
 * ambiguous.
 */
public interface Fields {
    /**
     * This constant shares its interface's name. Where the field is in scope, such as inside a
     * class that implements Fields, Java reads the bare word Fields in an expression as this
     * String rather than the type, so a form like Fields.Page is taken there as a field access on
     * a String. Outside that scope, Fields.Fields yields "Fields".
     */
    String Fields = "Fields";
    String RowID = "RowID";
    /**
     * The value is lowercase "code", while Code in the alphabetical block holds "Code". String
     * comparison is case-sensitive, so "code".equals("Code") is false, and a map keyed by one
     * finds nothing stored under the other.
     */
    String code = "code";
    String Message = "Message";
    /**
     * Rows and List_Rows both hold "Rows", so either matches the same entry. The lowercase rows
     * near the end holds "rows" and matches neither.
     */
    String Rows = "Rows";
    String ListCount = "ListCount";
    String Page = "Page";
    /**
     * Each Right-prefixed constant equals its own identifier. Renaming one in an editor changes
     * only the Java name and leaves the string as it was, so the literal must be edited
     * separately. RightBrowsePhoto and RightPhotoBrowse are two separate values even though they
     * share words.
     */
    String RightEdit = "RightEdit";
    String RightDelete = "RightDelete";
    String RightSaleShare = "RightSaleShare";
    String RightRentShare = "RightRentShare";
    String RightBrowsePhoto = "RightBrowsePhoto";
    String RightActivity = "RightActivity";
    String RightAssignToOther = "RightAssignToOther";
    String RightComment = "RightComment";
    String RightCommissionAssign = "RightCommissionAssign";
    String RightCommissionCancel = "RightCommissionCancel";
    String RightCrossLayerMerge = "RightCrossLayerMerge";
    String RightDownloadVoice = "RightDownloadVoice";
    String RightMerge = "RightMerge";
    String RightOpenSale = "RightOpenSale";
    String RightOpt = "RightOpt";
    String RightPR = "RightPR";
    String RightPS = "RightPS";
    String RightPermit = "RightPermit";
    String RightPhotoBrowse = "RightPhotoBrowse";
    String RightPublish = "RightPublish";
    String RightQS = "RightQS";
    String RightReport = "RightReport";
    String RightStatusAdjust = "RightStatusAdjust";
    String RightTop = "RightTop";
    String RightXmlEmployee = "RightXmlEmployee";
    String RightXmlRole = "RightXmlRole";
    /**
     * Item_Title also holds "Title", so the two names are interchangeable wherever only the string
     * matters.
     */
    String Title = "Title";
    String FlagPhoto = "FlagPhoto";
    String PhotoList = "PhotoList";
    String ImagePath = "ImagePath";
    String MediaUrl = "MediaUrl";
    String MediaCode = "MediaCode";
    String RightMediaTypeID = "RightMediaTypeID";
    String PublishID = "PublishID";
    String StatusDesc = "StatusDesc";
    String DistrictName = "DistrictName";
    String AreaName = "AreaName";
    String Area = "Area";
    String Price = "Price";
    String DataType = "DataType";
    /**
     * SearchType declares its own Item with the same text "Item". Inside SearchType the simple
     * name Item refers to that nested field and hides this one, though both evaluate to the same
     * string.
     */
    String Item = "Item";
    String FlagAudit = "FlagAudit";
    String FlagComfirm = "FlagComfirm";
    String EstateName = "EstateName";
    String CreateTime = "CreateTime";
    String AdjustDate = "AdjustDate";
    String RtnCode = "RtnCode";
    String RtnMsg = "RtnMsg";

    String SummaryDateDesc = "SummaryDateDesc";
    String LastAccessTime = "LastAccessTime";

    String RealLookCategoryAndDateDesc = "RealLookCategoryAndDateDesc";
    String AdjustDateDesc = "AdjustDateDesc";

    String ReferralID = "ReferralID";

    String SaleBuilding = "SaleBuilding";
    String SourceFrom = "SourceFrom";
    String DeptName = "DeptName";
    String TrustDate = "TrustDate";

    String PropertyID = "PropertyID";
    String ReserveTime = "ReserveTime";
    String RegPerson = "RegPerson";

    String EmpID = "EmpID";
    String EmpName = "EmpName";

    String AlertContent = "AlertContent";
    String AlertTitle = "AlertTitle";

    String NewsTitle = "NewsTitle";
    String NewsDesc = "NewsDesc";
    String LastReadTimeOfNews = "LastReadTimeOfNews";
    String OptContent = "OptContent";
    String SignDueTime = "SignDueTime";
    String MsgDesc = "MsgDesc";
    String DateDesc = "DateDesc";
    String ReferalTimeDesc = "ReferalTimeDesc";

    String menus = "menus";

    String DeptNameTo = "DeptNameTo";
    String DeptNameFrom = "DeptNameFrom";
    String CustLevel = "CustLevel";
    String CustName = "CustName";
    String OptTimeDesc = "OptTimeDesc";
    String Caption = "Caption";

    String MediaTypePN = "MediaTypePN";

    String KeyID = "KeyID";
    String KeyNo = "KeyNo";
    String KeyValue = "KeyValue";

    String LogContent = "LogContent";
    String LogTimeDesc = "LogTimeDesc";
    String BrowseTime = "BrowseTime";
    String Value = "Value";

    String WorkflowID = "WorkflowID";
    String InstanceID = "InstanceID";
    String TaskID = "TaskID";
    String Subject = "Subject";
    String StatusNameNew = "StatusNameNew";
    String StatusNameOld = "StatusNameOld";
    String RgihtDeviceMgr = "RgihtDeviceMgr";
    String DeviceID = "DeviceID";
    String NextTaskID = "NextTaskID";
    String NextRefID = "NextRefID";
    String NextRefTable = "NextRefTable";
    String AlertDate = "AlertDate";
    String VersionDesc = "VersionDesc";
    String UrlUpdateAndroid = "UrlUpdateAndroid";

/* 网络查询*/

    String SearchMoreAction = "SearchMoreAction";
    String LinkObjFeild = "LinkObjFeild";
    String LinkObjValue = "LinkObjValue";


    String AssignEmpID = "AssignEmpID";
    String AssignEmpName = "AssignEmpName";
    String RefTable = "RefTable";
    String RefID = "RefID";
    String FlagUp = "FlagUp";
    String FlagReturn = "FlagReturn";
    String FlagGiveUp = "FlagGiveUp";
    String StatusColor = "StatusColor";
    String FlagEdit = "FlagEdit";
    String CtrlID = "CtrlID";
    String LinkID = "LinkID";

    /**
     * The leading underscore is part of each value in this run. "_Data" and "_Fields" are
     * therefore different keys from any spelling without it, for example Fields, which holds
     * "Fields".
     */
    String _CanCheck = "_CanCheck";
    String _Data = "_Data";
    String _ItemList = "_ItemList";
    String _IsChecked = "_IsChecked";
    String _IsEdit = "_IsEdit";
    String _ItemData = "_ItemData";
    String SearchValue = "SearchValue";
    String SearchItems = "SearchItems";
    /**
     * These four share the "_ListStatusStats" stem but are distinct keys. StatusStats further down
     * holds "StatusStats" with no underscore and matches none of them.
     */
    String _ListStatusStats = "_ListStatusStats";
    String _ListStatusStatsHidden = "_ListStatusStatsHidden";
    String _ListStatusStatsSelectRecord = "_ListStatusStatsSelectRecord";
    String _ListStatusStatsSelectPos = "_ListStatusStatsSelectPos";
    String SearchItem = "SearchItem";
    String _Fields = "_Fields";
    String Buttons = "Buttons";

    String TelX = "TelX";

    String ApplyEmpName = "ApplyEmpName";
    String ApplyEmpID = "ApplyEmpID";
    String TranDesc = "TranDesc";
    String SendEmpName = "SendEmpName";
    String SendEmpID = "SendEmpID";
    String RegEmpID = "RegEmpID";


    String Token = "Token";
    String MenuID = "MenuID";

    String DeviceIP = "DeviceIP";
    String DeviceFlatform = "DeviceFlatform";
    String Operation = "Operation";

    /**
     * PageIndex holds "PageIndex". At the string level it is unrelated to bundle_pageIndex, whose
     * value is "_pageIndex" with a lowercase p and a leading underscore.
     */
    String PageIndex = "PageIndex";
    String PageSize = "PageSize";
    String SortOrder = "SortOrder";

    String Disabled = "Disabled";

    String CellHeight = "CellHeight";
    String CellWidth = "CellWidth";

    String OpField = "OpField";
    String _Multiple = "_Multiple";

    String PriceType = "PriceType";
    String EstateNameDesc = "EstateNameDesc";

    String Type = "Type";
    /**
     * The value here is "Detail", not "Item_Detail". Detail in the alphabetical block holds the
     * same "Detail", so the two constants are equal strings and each matches the other.
     */
    String Item_Detail = "Detail";

    String _MyParmasFieldName = "_MyParmasFieldName";
    String Tabs = "Tabs";
    String PrimaryFieldName = "PrimaryFieldName";
    String TrustID = "TrustID";
    String FlagReferral = "FlagReferral";
    String AddProperty = "AddProperty";

    String Scheme = "Scheme";
    String FlagOpen = "FlagOpen";
    String FlagDefault = "FlagDefault";
    String EmpNo = "EmpNo";
    String EmpFullName = "EmpFullName";
    String DeptPath = "DeptPath";
    String Remark = "Remark";
    String GroupName = "GroupName";
    String ShowDelMenu = "ShowDelMenu";

    /**
     * The _Level, _cacheLevel and _tempLevel families differ only in stem and suffix. "_Level_2"
     * and "_cacheLevel_2" are distinct keys, and _Level_Other is a separate string, not a numbered
     * level.
     */
    String _Level = "_Level";
    String _Level_Other = "_Level_Other";
    String _Level_2 = "_Level_2";
    String _cacheLevel = "_cacheLevel";
    String _cacheMultiple = "_cacheMultiple";

    String _Level_3 = "_Level_3";
    String _cacheLevel_2 = "_cacheLevel_2";
    String _cacheLevel_3 = "_cacheLevel_3";
    String PriceDesc = "PriceDesc";

    String FlagDelete = "FlagDelete";
    String _StatusBrowse = "_StatusBrowse";
    String PropertyNo = "PropertyNo";

    String b = "b";
    String c = "c";
    String t = "t";
    String n = "n";
    String k = "k";
    String l = "l";
    String r = "r";
    /**
     * flag_yes holds the one-character string "1", and flag_no holds "0". Because these are
     * Strings, flag_yes.equals(x) is true only when x is the String "1"; an Integer 1 or a Boolean
     * true gives false. bundle_type_1 also holds "1", so comparing against either constant gives
     * the same answer.
     */
    String flag_yes = "1";
    String path = "path";

    /**
     * name is lowercase "name", while Name further down holds "Name", so the two are different
     * keys.
     */
    String name = "name";

    String PriceChangedDesc = "PriceChangedDesc";

    String AreaDesc = "AreaDesc";
    String BrowseCaption = "BrowseCaption";
    String BrowseArea = "BrowseArea";

    String BrowsePrice = "BrowsePrice";
    String BrowseInfoDesc = "BrowseInfoDesc";
    String LastFollowDateDesc = "LastFollowDateDesc";
    String LastFollowTimeDesc = "LastFollowTimeDesc";

    String SubCaption = "SubCaption";
    String BadgeNumber = "BadgeNumber";
    String PersonNumber = "PersonNumber";

    String LastFollowContent = "LastFollowContent";

    String SignBackTimeDesc = "SignBackTimeDesc";
    String FlagSignBack = "FlagSignBack";
    String RealLookID = "RealLookID";
    String RealLookDate = "RealLookDate";

    String ActivityCaption = "ActivityCaption";
    String ActivityDesc = "ActivityDesc";

    String WarnBeforeCall = "WarnBeforeCall";
    /**
     * UserName holds "UserName". userName at the end holds "userName", and the two do not match
     * each other.
     */
    String UserName = "UserName";
    String Password = "Password";
    String RealLookType = "RealLookType";
    String TrustDateDesc = "TrustDateDesc";
    String _TempLocalAddress = "_TempLocalAddress";
    String _Temp = "_Temp";
    String FollowID = "FollowID";

    String TraceDateDesc = "TraceDateDesc";
    String TraceDesc = "TraceDesc";

    String OrderBy = "OrderBy";
    String vPropertyID = "vPropertyID";
    String FlagOpenCallCenter = "FlagOpenCallCenter";

    String FollowContent = "FollowContent";
    String FlagFollow = "FlagFollow";
    String FollowType = "FollowType";
    String SessionID = "SessionID";

    String _IsHiddenMark = "_IsHiddenMark";

    String FlagAvailable = "FlagAvailable";
    String TrustType = "TrustType";

    String NewButtonTitle = "NewButtonTitle";
    String NewButtonAction = "NewButtonAction";
    String NewButtonPrimaryKey = "NewButtonPrimaryKey";
    String NewButtonForeignKey = "NewButtonForeignKey";
    String NewButtonPrimaryKeyValue = "NewButtonPrimaryKeyValue";
    String NewButtonForeignKeyValue = "NewButtonForeignKeyValue";

    String _OffsetY = "_OffsetY";
    String StatusAction = "StatusAction";
    /**
     * The outer Text holds "Text", but SearchType.Text holds lowercase "text". Code choosing
     * between them must pick the one with the exact case it needs.
     */
    String Text = "Text";

    String _ShowArrow = "_ShowArrow";
    String _SelectPosition = "_SelectPosition";
    String Start = "Start";

    String _ItemRows = "_ItemRows";
    String CountProperty = "CountProperty";

    String MediaDescCN = "MediaDescCN";

    String CountDisplay = "CountDisplay";

    String ListenSecond = "ListenSecond";

    String CustTel = "CustTel";

    String FilePath = "FilePath";


    String Status = "Status";

    String DefaultPhotoUrl = "DefaultPhotoUrl";

    String FlagEstateAdd = "FlagEstateAdd";

    String PhotoDate = "PhotoDate";

    String AveragePriceDesc = "AveragePriceDesc";


    String RoleName = "RoleName";

    String PropertyUsage = "PropertyUsage";

    String CountMaxOfRealLookPic = "CountMaxOfRealLookPic";
    String CountMinOfRealLookPic = "CountMinOfRealLookPic";

    String FileContent = "FileContent";

    String FileName = "FileName";

    String MediaDate = "MediaDate";

    String SaleDate = "SaleDate";

    String Time = "Time";

    String FollowDate = "FollowDate";

    String FlagOpenWashCenter = "FlagOpenWashCenter";

    String PhotoCountDesc = "PhotoCountDesc";

    String GetKeyDate = "GetKeyDate";

    String CountF = "CountF";

    String EstateDesc = "EstateDesc";

    String ContactNoDisp = "ContactNoDisp";
    String ContactName = "ContactName";

    String BuildingName = "BuildingName";
    String ContactNo = "ContactNo";

    String EmpNameFrom = "EmpNameFrom";
    String EmpIDFrom = "EmpIDFrom";
    String CompanyName = "CompanyName";
    String FieldName1 = "FieldName1";
    String FieldName2 = "FieldName2";

    String CountPhoto = "CountPhoto";

    String DefaultIndex = "DefaultIndex";

    String FlagAutoDial = "FlagAutoDial";

    String FileExtension = "FileExtension";

    String CallOutTime = "CallOutTime";

    String ReqPropertyType = "ReqPropertyType";
    String RecommendTimeDesc = "RecommendTimeDesc";

    String FlagRealLook = "FlagRealLook";

    String ApplyTimeDesc = "ApplyTimeDesc";


    String RoomType = "RoomType";

    String Rooms = "Rooms";

    String Rel = "Rel";
    String ModDate = "ModDate";

    String RegDateDesc = "RegDateDesc";

    String FlagVIP = "FlagVIP";

    String MsgType = "MsgType";

    String ForceUpdate = "ForceUpdate";

    String PriceNewDesc = "PriceNewDesc";
    String PriceUnitDesc = "PriceUnitDesc";
    String PriceOldDesc = "PriceOldDesc";

    String _Upload = "_Upload";

    String UploadSize = "UploadSize";

    String PhotoType = "PhotoType";

    String ExpiredTime = "ExpiredTime";
    String RecommendID = "RecommendID";
    String EmpTel = "EmpTel";

    String EmpTelMask = "EmpTelMask";

    String _DelRows = "_DelRows";

    String MediaLabelID = "MediaLabelID";

    String MediaLabelName = "MediaLabelName";

    String MediaID = "MediaID";
    String SaleNo = "SaleNo";
    String ExpiredRent = "ExpiredRent";

    String CityName = "CityName";

    String MediaDesc = "MediaDesc";

    String CallTimeDesc = "CallTimeDesc";

    String ParentValue = "ParentValue";

    String CountCallTime = "CountCallTime";
    String DistrictNameDesc = "DistrictNameDesc";
    String MediaType = "MediaType";

    String CaptionLinkID = "CaptionLinkID";

    String PhotoSourceFrom = "PhotoSourceFrom";
    String CaptionLinkAction = "CaptionLinkAction";

    String OwnerShipStatus = "OwnerShipStatus";

    String SaleStatus = "SaleStatus";

    String DisplayReallookReport = "DisplayReallookReport";

    String LinkTo = "LinkTo";

    String TraceType = "TraceType";

    String NextCallTime = "NextCallTime";
    String UrlWS = "UrlWS";

    /**
     * List_Row holds "Row", not "List_Row"; the List_ prefix exists only in the Java name.
     */
    String List_Row = "Row";

    /**
     * Item_Key holds "Key", the same string as the plain Key constant below, so either one reaches
     * the same entry.
     */
    String Item_Key = "Key";

    String FlagSelected = "FlagSelected";

    /**
     * Item_DataType holds the two-letter "dn", the same value as obj_dn further down. It does not
     * hold "DataType", which is the value of a different constant above.
     */
    String Item_DataType = "dn";
    /**
     * Holds the same value, "Rows", as Rows near the top.
     */
    String List_Rows = "Rows";

    /**
     * Equal to Title near the top.
     */
    String Item_Title = "Title";
    String FlagCTType = "FlagCTType";
    /**
     * Equal to ImageName below, because the Item_ prefix is not part of the value.
     */
    String Item_ImageName = "ImageName";

    /**
     * Equal to FlagAccessoryType in the alphabetical block.
     */
    String Item_FlagAccessoryType = "FlagAccessoryType";

    String CustID = "CustID";

    String CategoryMessages = "CategoryMessages";

    String CountCustomer = "CountCustomer";

    String Mobile = "Mobile";

    String WebPageUrl = "WebPageUrl";

    String ImageName = "ImageName";
    String EstateID = "EstateID";

    String MaintaintorType = "MaintaintorType";
    String CountDesc = "CountDesc";

    String ImageTypeID = "ImageTypeID";

    String FormTitle = "FormTitle";

    String ImageID = "ImageID";

    String LookID = "LookID";

    /**
     * ImageUrl, ImgUrl, imageUrl and imgUrl hold four different spellings, so each names its own
     * key.
     */
    String ImageUrl = "ImageUrl";
    String LookEstateNames = "LookEstateNames";

    String FlagDisplay = "FlagDisplay";

    String LookType = "LookType";

    String PhotoCountMax = "PhotoCountMax";
    String LookWithEmpName = "LookWithEmpName";

    String PhotoCountMin = "PhotoCountMin";

    String PublishNo = "PublishNo";
    String Description = "Description";

    String ButtonCaption = "ButtonCaption";

    String FileSize = "FileSize";

    String ImageDataBase64 = "ImageDataBase64";
    String ImageType = "ImageType";

    String ImageDate = "ImageDate";
    String FlagRead = "FlagRead";

    String VoiceID = "VoiceID";
    String UrlVoice = "UrlVoice";

    String QueryTime = "QueryTime";

    String Key = "Key";
    String OptType = "OptType";

    String ImgName = "ImgName";

    String MvcMethodName = "MvcMethodName";
    String Obj = "Obj";

    String RightField = "RightField";

    String ImgUrl = "ImgUrl";

    String UrlContent = "UrlContent";


    /**
     * headimgurl, nickname, unionid and openid hold lowercase values. Their WX_ counterparts keep
     * the prefix in the value, for example WX_openid is "WX_openid", so each pair names two
     * different keys.
     */
    String headimgurl = "headimgurl";

    String DeviceName = "DeviceName";

    String DeviceToken = "DeviceToken";

    String nickname = "nickname";

    String PhotoID = "PhotoID";

    String LastTime = "LastTime";
    String RoomDesc = "RoomDesc";

    String Content = "Content";

    String Floor = "Floor";

    String AuthKey = "AuthKey";
    String CentanetPageUrl = "CentanetPageUrl";

    String NavigateBarColor = "NavigateBarColor";

    String MiniProgramObj = "MiniProgramObj";

    String WX_headimgurl = "WX_headimgurl";



    String WX_nickname = "WX_nickname";


    String WX_unionid = "WX_unionid";

    String unionid = "unionid";


    String openid = "openid";

    String FlagNew = "FlagNew";
    String WX_openid = "WX_openid";

    String FlagDeleted = "FlagDeleted";

    String PublicCustPull = "PublicCustPull";

    String FlagInCallTask = "FlagInCallTask";
    String FlagOpenCallCenterProperty = "FlagOpenCallCenterProperty";

    String FlagRecommendSet = "FlagRecommendSet";
    String FlagRecommendCancel = "FlagRecommendCancel";
    String SourceType = "SourceType";
    String FlagRecycle = "FlagRecycle";
    String FlagOpenCallCenterCustomer = "FlagOpenCallCenterCustomer";

    String FlagMobileSimpleList = "FlagMobileSimpleList";
    String FlagMenu = "FlagMenu";

    String FlagPropertyOpen = "FlagPropertyOpen";
    String BlockSize = "BlockSize";

    String AdjustPercent = "AdjustPercent";

    String FlagKeyAdd = "FlagKeyAdd";

    String FlagHiddenTab = "FlagHiddenTab";

    String FlagMobileMaskTel = "FlagMobileMaskTel";

    String CustNo = "CustNo";

    String FlagNewContact = "FlagNewContact";

    String MsgID = "MsgID";
    String _LocalAddress = "_LocalAddress";

    String DistrictDesc = "DistrictDesc";

    String Ims = "Ims";

    String ContactNoDesc = "ContactNoDesc";

    String Name = "Name";

    /**
     * bundle_baseItem holds "_baseItem": the bundle_ part of the name becomes just an underscore
     * in the value, a pattern most bundle_ constants below follow.
     */
    String bundle_baseItem = "_baseItem";

    String FlagPropertyKnown = "FlagPropertyKnown";

    String Mes = "Mes";

    String FollowDateDesc = "FollowDateDesc";

    String StatusStats = "StatusStats";

    String RoomNo = "RoomNo";

    String DisplayTimeDesc = "DisplayTimeDesc";

    String ComfirmMemo = "ComfirmMemo";

    /**
     * SearchType is a nested interface, implicitly public and static, and is reached as
     * Fields.SearchType.Item and so on. Implementing Fields brings the type SearchType into scope
     * but not its members, so they still need the SearchType qualifier.
     */
    interface SearchType {
        String ItemMultiple = "ItemMultiple";
        String ItemSection = "ItemSection";
        String Item = "Item";
        String TextMulti = "TextMulti";
        /**
         * Lowercase "text", unlike the outer Text constant, which holds "Text".
         */
        String Text = "text";
    }

    String Value2 = "Value2";
    String OwnerRowID = "OwnerRowID";
    String FlagDefaultDesc = "FlagDefaultDesc";
    String FlagOpenDesc = "FlagOpenDesc";
    String FlagSetDefaultPhoto = "FlagSetDefaultPhoto";
    String NavToNewPage = "NavToNewPage";


    String FlagPanoramaRealLook = "FlagPanoramaRealLook";
    String CallBack = "CallBack";
    String BuildingID = "BuildingID";


    String FlagSaleAndRent = "FlagSaleAndRent";
    String FlagSaleOrLease = "FlagSaleOrLease";
    String PublicCustomerRangeDeptPath = "PublicCustomerRangeDeptPath";
    String ReferralType = "ReferralType";
    String Trade = "Trade";

    /**
     * The cache_ constants keep their full prefix in the value, for example "cache_selected". Most
     * bundle_ constants instead turn their prefix into a single underscore.
     */
    String cache_selected = "cache_selected";

    String AuditDesc = "AuditDesc";
    String ApplyDesc = "ApplyDesc";
    String _IsNew = "_IsNew";
    String _IsCrop = "_IsCrop";

    String FlagTop = "FlagTop";
    String EOSRowID = "EOSRowID";
    String cache_canSearch = "cache_canSearch";
    String cache_canNotifyDataSetChanged = "cache_canNotifyDataSetChanged";

    String UrlPhoto = "UrlPhoto";
    String UrlPageRoot = "UrlPageRoot";
    String UplinkPageUrl = "UplinkPageUrl";
    String FlagTrashed = "FlagTrashed";

    String PropertyDesc = "PropertyDesc";
    String PermitBuildingNames = "PermitBuildingNames";

    String ModDateDesc = "ModDateDesc";
    String PropertyRightAppDial = "PropertyRightAppDial";
    String SummaryContent = "SummaryContent";

    String Feedback = "Feedback";
    String MediaTypeIDName = "MediaTypeIDName";
    String FollowDay= "FollowDay";
    String FollowYear = "FollowYear";
    String FollowHour= "FollowHour";

    String FlagPrivate = "FlagPrivate";

    /**
     * In the obj_ group the prefix is dropped from the value: obj_hd holds "hd", and obj_onChange
     * holds "onChange". Of this group, only obj_dn shares its value with another constant,
     * Item_DataType.
     */
    String obj_hd = "hd";
    String obj_hl = "hl";
    String obj_ih = "ih";
    String obj_hrv = "hrv";
    String obj_hrf = "hrf";

    String obj_mx = "mx";
    String obj_mn = "mn";
    String obj_mf = "mf";
    String obj_mrv = "mrv";
    String obj_mrf = "mrf";
    String obj_ms = "ms";

    String obj_ph1 = "ph1";
    String obj_pn = "pn";
    String obj_pn2 = "pn2";
    String obj_pn3 = "pn3";
    String obj_ph3 = "ph3";
    String obj_ph2 = "ph2";

    String obj_un = "un";
    String obj_un2 = "un2";
    String obj_un3 = "un3";

    String obj_v1 = "v1";
    String obj_v2 = "v2";
    String obj_v3 = "v3";
    String obj_v4 = "v4";

    String obj_sdt = "sdt";

    String obj_dt = "dt";

    String obj_rf = "rf";
    String obj_fr = "fr";
    String obj_at = "at";
    String obj_dn = "dn";
    String obj_pwd = "pwd";

    String obj_fd1 = "fd1";
    String obj_fd2 = "fd2";
    String obj_fd3 = "fd3";
    String obj_gid = "gid";

    String obj_lk = "lk";
    String obj_op = "op";
    String obj_sv = "sv";
    String obj_onChange = "onChange";
    String obj_dc1 = "dc1";
    String obj_tmpV1 = "tmpV1";
    /**
     * _Data_2 holds its own name, underscore included, and is a separate key from _Data above.
     */
    String _Data_2 = "_Data_2";

    /**
     * Follows the usual bundle_ pattern: "bundle_" in the name becomes "_" in the value, giving
     * "_baseRecord".
     */
    String bundle_baseRecord = "_baseRecord";
    String bundle_conditionItem = "_conditionItem";
    String _DataModel = "_DataModel";
    String bundle_dataList = "_dataList";
    String bundle_dataList2 = "_dataList2";


    String bundle_dataObject = "_dataObject";
    /**
     * This one breaks the bundle_ pattern. The value "_bundle_dataRecord" keeps the whole prefix
     * after an added underscore, so it cannot be inferred from its neighbours; the string
     * "_dataRecord" is not its value.
     */
    String bundle_dataRecord = "_bundle_dataRecord";
    String bundle_dataObject2 = "_dataObject2";

    String bundle_dataObject3 = "_dataObject3";
    String bundle_pageIndex = "_pageIndex";
    String bundle_searchParams = "_searchParams";
    /**
     * Another exception: bundle_searchFields holds "bundle_searchFields" with no leading
     * underscore. bundle_searchParams just above holds "_searchParams".
     */
    String bundle_searchFields = "bundle_searchFields";
    String bundle_offsetY = "_offsetY";

    String bundle_selectIndex = "_selectIndex";
    String bundle_selectObject = "_selectObject";
    /**
     * bundle_HCounts holds "_bundle_HCounts" and keeps its prefix, as bundle_dataRecord does.
     */
    String bundle_HCounts = "_bundle_HCounts";
    String bundle_response = "_response";

    String bundle_response2 = "_response2";
    String bundle_response3 = "_response3";
    String bundle_response4 = "_response4";
    String bundle_response5 = "_response5";
    String bundle_response6 = "_response6";
    String bundle_typeObject = "_typeObject";

    /**
     * bundle_type holds "_type", but bundle_type_1 through bundle_type_5 hold only the digits "1"
     * to "5", not "_type_1" and so on. Any value equal to bundle_type_1 is also equal to flag_yes.
     */
    String bundle_type = "_type";
    String bundle_type_1 = "1";
    String bundle_type_2 = "2";
    String bundle_type_3 = "3";
    String bundle_type_4 = "4";
    String bundle_type_5 = "5";
    /**
     * bundle_IfSearch, like bundle_searchFields, has its full name as its value with no underscore
     * added.
     */
    String bundle_IfSearch = "bundle_IfSearch";

    /**
     * The counterpart of flag_yes. flag_no.equals(null) and flag_yes.equals(null) are both false,
     * so a missing value matches neither.
     */
    String flag_no = "0";

    /**
     * From here to the end, names appear in character-code order, with uppercase names first, then
     * underscore names, then lowercase ones. Some values here repeat strings declared above under
     * other names, so editing one member of such a pair leaves the other unchanged.
     */
    String ADAction = "ADAction";
    String ADID = "ADID";
    String ADs = "ADs";
    String Action = "Action";
    String ActionID = "ActionID";
    String ActionObjID = "ActionObjID";
    String ActionRouters = "ActionRouters";
    String ActionText = "ActionText";
    String ActionTitle = "ActionTitle";
    String ActionType = "ActionType";
    String ApplyTime = "ApplyTime";
    String ButtonActions = "ButtonActions";
    String CallHours = "CallHours";
    String CallTel = "CallTel";
    String CallType = "CallType";
    /**
     * Code holds "Code", while code near the top holds "code", so these are two distinct keys.
     */
    String Code = "Code";
    String Comment = "Comment";
    String CommissionType = "CommissionType";
    String CommissionTypeDesc = "CommissionTypeDesc";
    String Count = "Count";
    String DateFrom = "DateFrom";
    String DateFromDesc = "DateFromDesc";
    String DateTo = "DateTo";
    String DateToDesc = "DateToDesc";
    String DeptID = "DeptID";
    /**
     * Holds the same value, "Detail", as Item_Detail.
     */
    String Detail = "Detail";
    String Edit = "Edit";
    String EmpIDTo = "EmpIDTo";
    String EmpNameDesc = "EmpNameDesc";
    String EmpNameTo = "EmpNameTo";
    /**
     * Holds the same value as Item_FlagAccessoryType.
     */
    String FlagAccessoryType = "FlagAccessoryType";
    String FlagAlert = "FlagAlert";
    String FlagBorrow = "FlagBorrow";
    String FlagBuyPointsSpId = "FlagBuyPointsSpId";
    String FlagChoiceDialMethod = "FlagChoiceDialMethod";
    String FlagChoiceDialType = "FlagChoiceDialType";
    String FlagCurrentDeviceForList = "FlagCurrentDeviceForList";
    String FlagEmpAdd = "FlagEmpAdd";
    String FlagEstateBuildingAdd = "FlagEstateBuildingAdd";
    String FlagEstatePhoto = "FlagEstatePhoto";
    String FlagFavorite = "FlagFavorite";
    String FlagFinished = "FlagFinished";
    String FlagFollowRange = "FlagFollowRange";
    String FlagInterest = "FlagInterest";
    String FlagLook = "FlagLook";
    String FlagMoreData = "FlagMoreData";
    String FlagNewSearchView = "FlagNewSearchView";
    String FlagPage = "FlagPage";
    String FlagPhone = "FlagPhone";
    String FlagQuestionApply = "FlagQuestionApply";
    String FlagRecommendByGMCancel = "FlagRecommendByGMCancel";
    String FlagRecommendByGMSet = "FlagRecommendByGMSet";
    String FlagRecycleForce = "FlagRecycleForce";
    String FlagSeatTelByEmployee = "FlagSeatTelByEmployee";
    String FlagSystem = "FlagSystem";
    String FlagTenantAdd = "FlagTenantAdd";
    String FlagTrustNew = "FlagTrustNew";
    String FlagUrl = "FlagUrl";
    String FlagVipCancel = "FlagVipCancel";
    String FlagVipSet = "FlagVipSet";
    String FlagXMP = "FlagXMP";
    String FloorAllCN = "FloorAllCN";
    String HiddenEmpID = "HiddenEmpID";
    String KnownID = "KnownID";
    String Level = "Level";
    String LinkAction = "LinkAction";
    /**
     * List holds "List" and shares no value with List_Row ("Row") or List_Rows ("Rows"); their
     * List_ prefix exists only in the Java names.
     */
    String List = "List";
    String MediaTypeID = "MediaTypeID";
    String MsgAction = "MsgAction";
    String MsgBody = "MsgBody";
    String MsgCount = "MsgCount";
    String NotiActionEdit = "NotiActionEdit";
    String NotiActionNew = "NotiActionNew";
    String Notification = "Notification";
    String ParamName = "ParamName";
    String PasswordNew = "PasswordNew";
    String PasswordNewConfirm = "PasswordNewConfirm";
    String PermitDate = "PermitDate";
    String PermitNo = "PermitNo";
    String PicMinWidth = "PicMinWidth";
    String PicQuality = "PicQuality";
    String Pics = "Pics";
    String Published = "Published";
    String RecommendEstateName = "RecommendEstateName";
    String RefFieldName = "RefFieldName";
    String ReferralStatus = "ReferralStatus";
    String RoomColor = "RoomColor";
    String RoomTColor = "RoomTColor";
    String RowMaxCount = "RowMaxCount";
    String SaveButtonAction = "SaveButtonAction";
    String SaveButtonTitle = "SaveButtonTitle";
    String Scripts = "Scripts";
    String SeatTel = "SeatTel";
    String SeatTelDefault = "SeatTelDefault";
    String ShowTop = "ShowTop";
    String Success = "Success";
    String SumID = "SumID";
    String Tags = "Tags";
    String TaskType = "TaskType";
    String TenantIndustry = "TenantIndustry";
    String TenantName = "TenantName";
    String TenantStatus = "TenantStatus";
    String TextColor = "TextColor";
    String Unit = "Unit";
    String UnitName = "UnitName";
    String Url = "Url";
    String UrlParm = "UrlParm";
    /**
     * These underscore names sort after every uppercase name because the underscore's character
     * code is higher than that of Z.
     */
    String _CanSendNotiAction = "_CanSendNotiAction";
    String _IsInOperation = "_IsInOperation";
    String _tempLevel = "_tempLevel";
    String _tempLevel_2 = "_tempLevel_2";
    /**
     * These lowercase constants differ from uppercase ones only by case: content and Content,
     * imageUrl and ImageUrl, imgUrl and ImgUrl, rows and Rows, userName and UserName. Each pair
     * names two separate keys.
     */
    String content = "content";
    String imageUrl = "imageUrl";
    String imgUrl = "imgUrl";
    String latitude = "latitude";
    String longitude = "longitude";
    /**
     * menuItems, menusMap and otherMenus are separate from menus near the top, which holds
     * "menus".
     */
    String menuItems = "menuItems";
    String menusMap = "menusMap";
    String otherMenus = "otherMenus";
    String rows = "rows";
    String sort = "sort";
    String ssid = "ssid";
    String userName = "userName";
}
