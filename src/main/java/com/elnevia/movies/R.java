package com.elnevia.movies;

public final class R {

    private R() {

    }

    public static final class color {

        private color() {

        }

        public static int black = 2131099681;

        public static int ic_launcher_background = 2131099739;

        public static int purple_200 = 2131099787;

        public static int purple_500 = 2131099788;

        public static int purple_700 = 2131099789;

        public static int teal_200 = 2131099805;

        public static int teal_700 = 2131099806;

        public static int transparent = 2131099810;

        public static int white = 2131099813;

    }

    public static final class drawable {

        private drawable() {

        }

        public static int account_box_icon = 2131230800;

        public static int account_created_icon = 2131230801;

        public static int bottom_home_icon = 2131230802;

        public static int bottom_more_icon = 2131230803;

        public static int bottom_movies_icon = 2131230804;

        public static int bottom_tv_icon = 2131230805;

        public static int change_email_address_icon = 2131230870;

        public static int change_password_icon = 2131230871;

        public static int change_phone_number_icon = 2131230872;

        public static int change_profile_name_icon = 2131230873;

        public static int download = 2131230895;

        public static int download_cancel = 2131230896;

        public static int download_done = 2131230897;

        public static int download_error = 2131230898;

        public static int download_icon = 2131230899;

        public static int download_icon_white = 2131230720;

        public static int download_pause = 2131230900;

        public static int download_resume = 2131230901;

        public static int enter_pip_mode_icon = 2131230902;

        public static int filter = 2131230908;

        public static int forward_icon = 2131230909;

        public static int ic_arrow_back = 2131230721;

        public static int ic_arrow_downward = 2131230913;

        public static int ic_arrow_drop_down = 2131230914;

        public static int ic_arrow_drop_up = 2131230915;

        public static int ic_arrow_forward = 2131230722;

        public static int ic_arrow_upward = 2131230916;

        public static int ic_close = 2131230723;

        public static int ic_download = 2131230724;

        public static int ic_launcher_background = 2131230960;

        public static int ic_launcher_foreground = 2131230961;

        public static int info_icon = 2131231107;

        public static int like_icon = 2131231108;

        public static int liked_videos_icon = 2131231109;

        public static int logout_icon = 2131231110;

        public static int password_visibility = 2131231154;

        public static int password_visibility_off = 2131231155;

        public static int pause_icon = 2131231156;

        public static int pip_mode_icon = 2131230725;

        public static int placeholder_image = 2131231157;

        public static int play_episode_icon = 2131231158;

        public static int play_icon = 2131231159;

        public static int play_icon2 = 2131231160;

        public static int play_next_episode_icon = 2131231161;

        public static int remove_download_icon = 2131231204;

        public static int remove_from_watch_later_icon = 2131231205;

        public static int remove_like_icon = 2131231206;

        public static int replay_icon = 2131231207;

        public static int rewind_icon = 2131230726;

        public static int right_arrow_icon = 2131231208;

        public static int selectfolder = 2131231209;

        public static int stop_playing_icon = 2131231210;

        public static int vert_menu = 2131231214;

        public static int video_resolutions_icon = 2131231215;

        public static int videos_you_watched_icon = 2131231216;

        public static int watch_later_icon = 2131231217;

        public static int watch_later_videos_icon = 2131231218;

        public static int watch_trailer_icon = 2131231219;

        public static int your_playlists_icon = 2131231220;

    }

    public static final class font {

        private font() {

        }

        public static int poppins = 2131296256;

        public static int poppins_bold = 2131296257;

        public static int poppins_bold_italic = 2131296258;

        public static int poppins_italic = 2131296259;

    }

    public static final class id {

        private id() {

        }

        public static int webview_loaded_script_tag = 2131362279;

    }

    public static final class mipmap {

        private mipmap() {

        }

        public static int ic_launcher = 2131623936;

        public static int ic_launcher_foreground = 2131623937;

        public static int ic_launcher_round = 2131623938;

    }

    public static final class raw {

        private raw() {

        }

        public static int perqdigital = 2131689474;

        public static int elnevia_splash = 2131689475;

        public static int elnevia_splash_image = 2131689476;

        public static int techdemo = 2131689477;

        public static int vdev = 2131689478;

        public static int vdev_ubuntu = 2131689479;

    }

    public static final class string {

        private string() {

        }

        public static int accountCreatedLabel = 2131755035;

        public static int action_cancel = 2131755036;

        public static int action_pause = 2131755037;

        public static int action_resume = 2131755038;

        public static int addToPlayListLabel = 2131755039;

        public static int addedToWatchLaterLabel = 2131755040;

        public static int agreeToTNCLabel = 2131755041;

        public static int appDefaultDownloadUrl = 2131755043;

        public static int app_name = 2131755044;

        public static int backToTopLabel = 2131755045;

        public static int blankLabel = 2131755047;

        public static int bollywoodLabel = 2131755048;

        public static int cancelDownloadLabel = 2131755056;

        public static int cancelLabel = 2131755057;

        public static int cantDetectExternalStorageLabel = 2131755058;

        public static int cantPlayEpisodeFromYourDeviceLabel = 2131755059;

        public static int cantPlayMovieFromYourDeviceLabel = 2131755060;

        public static int cantSaveEpisodeToYourDeviceLabel = 2131755061;

        public static int cantSaveMovieToYourDeviceLabel = 2131755062;

        public static int castAppID = 2131755063;

        public static int changeLabel2 = 2131755008;

        public static int changeYourEmailAddressLabel = 2131755116;

        public static int changeYourEmailAddressLabel2 = 2131755117;

        public static int changeYourPasswordLabel = 2131755118;

        public static int changeYourPasswordLabel2 = 2131755119;

        public static int changeYourPhoneNumberLabel = 2131755120;

        public static int changeYourPhoneNumberLabel2 = 2131755121;

        public static int changeYourProfileNameLabel = 2131755122;

        public static int changeYourProfileNameLabel2 = 2131755123;

        public static int com_google_firebase_crashlytics_mapping_file_id = 2131755126;

        public static int confirmCancelDownloadLabel = 2131755145;

        public static int confirmDeleteLikeLabel = 2131755146;

        public static int confirmEpisodeDownloadRemovalLabel = 2131755147;

        public static int confirmLogoutLabel = 2131755148;

        public static int confirmLogoutTitleLabel = 2131755149;

        public static int confirmMovieDownloadRemovalLabel = 2131755150;

        public static int confirmNewPasswordLabel = 2131755009;

        public static int confirmPasswordMismatchLabel = 2131755151;

        public static int confirmRemoveEpisodeFromWatchHistoryLabel = 2131755152;

        public static int confirmRemoveFromWatchLaterLabel = 2131755153;

        public static int confirmRemoveMovieFromWatchHistoryLabel = 2131755154;

        public static int confirmYourNewPasswordLabel = 2131755155;

        public static int confirmationLabel = 2131755156;

        public static int continueWatchingLabel = 2131755157;

        public static int createAccountButtonLabel = 2131755010;

        public static int createAccountLabel = 2131755160;

        public static int currentPasswordLabel = 2131755011;

        public static int dashboardMovieLabel = 2131755161;

        public static int default_download_location = 2131755162;

        public static int delete = 2131755012;

        public static int deleteLikeLabel = 2131755165;

        public static int document_picker_not_available = 2131755166;

        public static int downloadCompleteLabel = 2131755167;

        public static int downloadDeleteConfirmMessage = 2131755013;

        public static int downloadDeleteConfirmTitle = 2131755014;

        public static int downloadFailedLabel = 2131755168;

        public static int downloadLabel = 2131755169;

        public static int downloadPausedLabel = 2131755170;

        public static int download_button_remove = 2131755015;

        public static int download_button_retry = 2131755016;

        public static int download_cancelled_label = 2131755171;

        public static int download_complete_title = 2131755172;

        public static int download_error_cannot_resume = 2131755173;

        public static int download_error_device_not_found = 2131755174;

        public static int download_error_file_already_exists = 2131755175;

        public static int download_error_file_error = 2131755176;

        public static int download_error_http_data_error = 2131755177;

        public static int download_error_insufficient_space = 2131755178;

        public static int download_error_too_many_redirects = 2131755179;

        public static int download_error_unhandled_http_code = 2131755180;

        public static int download_error_unknown = 2131755181;

        public static int download_failed_heading = 2131755182;

        public static int download_failed_no_network_title = 2131755183;

        public static int download_failed_title = 2131755184;

        public static int download_initializing_message = 2131755185;

        public static int download_paused_title = 2131755186;

        public static int download_paused_waiting_network_title = 2131755187;

        public static int download_queued_title = 2131755188;

        public static int download_service_active_title = 2131755189;

        public static int download_service_checking_status = 2131755190;

        public static int download_waiting_network_title = 2131755191;

        public static int downloadedProgressLabel = 2131755192;

        public static int downloadingEpisodeLabel = 2131755193;

        public static int downloadingMovieLabel = 2131755194;

        public static int downloading_title = 2131755195;

        public static int downloads = 2131755196;

        public static int durationLeftLabel = 2131755198;

        public static int emailAddressChangedLabel = 2131755199;

        public static int emailAddressLabel = 2131755017;

        public static int enterYourCurrentPasswordLabel = 2131755200;

        public static int enterYourEmailAddressLabel = 2131755201;

        public static int enterYourFirstNameLabel = 2131755202;

        public static int enterYourLastNameLabel = 2131755203;

        public static int enterYourNewPasswordLabel = 2131755204;

        public static int enterYourPasswordAgainLabel = 2131755205;

        public static int enterYourPasswordLabel = 2131755206;

        public static int enterYourPhoneNumberLabel = 2131755207;

        public static int episodesLabel = 2131755208;

        public static int episodesYouDownloaded = 2131755209;

        public static int fidTokenErrorLabel = 2131755241;

        public static int firstNameLabel = 2131755242;

        public static int forgotPasswordLabel = 2131755243;

        public static int gcmTokenErrorLabel = 2131755244;

        public static int gcm_defaultSenderId = 2131755245;

        public static int genericErrorLabel = 2131755246;

        public static int google_api_key = 2131755247;

        public static int google_app_id = 2131755248;

        public static int google_crash_reporting_api_key = 2131755249;

        public static int google_storage_bucket = 2131755250;

        public static int guestLabel = 2131755251;

        public static int hollywoodLabel = 2131755252;

        public static int homeLabel = 2131755253;

        public static int initializingLabel = 2131755256;

        public static int invalidEmailAddressLabel = 2131755257;

        public static int invalidPasswordLabel = 2131755258;

        public static int invalidPhoneNumberLabel = 2131755259;

        public static int lastNameLabel = 2131755260;

        public static int likeLabel = 2131755261;

        public static int likedEpisodeLabel = 2131755262;

        public static int likedMovieLabel = 2131755263;

        public static int likedSeriesLabel = 2131755264;

        public static int loggedOutOfAccountLabel = 2131755265;

        public static int loginLabel = 2131755266;

        public static int logoutLabel = 2131755267;

        public static int mandatoryUpdateDefaultMessage = 2131755324;

        public static int missingConfirmNewPasswordLabel = 2131755326;

        public static int missingConfirmPasswordLabel = 2131755327;

        public static int missingCurrentPasswordLabel = 2131755328;

        public static int missingEmailAddressLabel = 2131755329;

        public static int missingFirstNameLabel = 2131755330;

        public static int missingLastNameLabel = 2131755331;

        public static int missingNewPasswordLabel = 2131755332;

        public static int missingPasswordLabel = 2131755333;

        public static int missingPhoneNumberLabel = 2131755334;

        public static int moreLabel = 2131755335;

        public static int moreLikeThisLabel = 2131755336;

        public static int moviesLabel = 2131755337;

        public static int moviesYouDownloaded = 2131755338;

        public static int networkErrorLabel = 2131755365;

        public static int newPasswordLabel = 2131755018;

        public static int nextEpisodeLabel = 2131755366;

        public static int noActiveInternetConnectionErrorLabel = 2131755367;

        public static int noButtonText = 2131755019;

        public static int noInternetError = 2131755368;

        public static int noLabel = 2131755020;

        public static int noSimilarSeriesFoundLabel = 2131755369;

        public static int noWatchLaterEpisodesLabel = 2131755370;

        public static int noWatchLaterMoviesLabel = 2131755371;

        public static int noWatchLaterSeriesLabel = 2131755372;

        public static int notificationChannelID = 2131755375;

        public static int okLabel = 2131755376;

        public static int optionalUpdateDefaultMessage = 2131755377;

        public static int passwordChangedLabel = 2131755378;

        public static int passwordLabel = 2131755021;

        public static int passwordUnchangedLabel = 2131755379;

        public static int permissionsNotGrantedErrorLabel = 2131755380;

        public static int permissionsRequiredLabel = 2131755381;

        public static int phoneNumberChangedLabel = 2131755382;

        public static int phoneNumberLabel = 2131755022;

        public static int playMovieLabel = 2131755383;

        public static int playServicesNotAvailableError = 2131755384;

        public static int pleaseGrantNecessaryPermissionsLabel = 2131755385;

        public static int pleaseGrantTheNecessaryPermissionsLabel = 2131755386;

        public static int profileNameChangedLabel = 2131755388;

        public static int project_id = 2131755389;

        public static int registerLabel = 2131755023;

        public static int removeDownloadLabel = 2131755392;

        public static int removeFromWatchHistoryLabel = 2131755393;

        public static int removeFromWatchLaterLabel = 2131755394;

        public static int removeLabel = 2131755395;

        public static int removeLikeLabel = 2131755396;

        public static int removedFromWatchLaterLabel = 2131755397;

        public static int removedLikedForLabel = 2131755398;

        public static int repeatPasswordLabel = 2131755399;

        public static int retryLabel = 2131755400;

        public static int search = 2131755401;

        public static int search_buscar = 2131755024;

        public static int selectVideoQualityForDownloadLabel = 2131755403;

        public static int selectVideoQualityLabel = 2131755404;

        public static int select_category = 2131755025;

        public static int select_download_location = 2131755405;

        public static int select_genres = 2131755026;

        public static int seriesLabel = 2131755407;

        public static int signupLabel = 2131755408;

        public static int starringLabel = 2131755409;

        public static int submitLabel = 2131755414;

        public static int title = 2131755027;

        public static int tncLabel = 2131755419;

        public static int tvLabel = 2131755422;

        public static int undoLabel = 2131755423;

        public static int updateAvailableTitle = 2131755424;

        public static int updateRequiredTitle = 2131755425;

        public static int videosYouLikedLabel = 2131755428;

        public static int videosYouWatchedLabel = 2131755429;

        public static int watchLaterLabel = 2131755430;

        public static int watchTrailerLabel = 2131755431;

        public static int yesButtonText = 2131755028;

        public static int yesLabel = 2131755029;

        public static int youAreNotLoggedInLabel = 2131755432;

        public static int youHaveNotLikedAnyEpisodeAsYetLabel = 2131755433;

        public static int youHaveNotLikedAnyMovieAsYetLabel = 2131755434;

        public static int youHaveNotLikedAnySeriesAsYetLabel = 2131755435;

        public static int youHaveNotWatchedAnyEpisodesAsYetLabel = 2131755436;

        public static int youHaveNotWatchedAnyMoviesAsYetLabel = 2131755437;

        public static int youNeedToAgreeToTermsLabel = 2131755438;

        public static int yourAccountLabel = 2131755439;

        public static int yourActivityLabel = 2131755440;

        public static int yourCurrentPasswordLabel = 2131755441;

        public static int yourEmailAddressLabel = 2131755442;

        public static int yourNewPasswordAgainLabel = 2131755443;

        public static int yourNewPasswordLabel = 2131755444;

        public static int yourPasswordLabel = 2131755445;

        public static int yourPhoneNumberLabel = 2131755446;

        public static int yourPlayListsLabel = 2131755447;

        public static int yourWatchLaterVideosLabel = 2131755448;

        public static int yourWatchLaterVideosLabel2 = 2131755449;

    }

    public static final class style {

        private style() {

        }

        public static int Theme_ElneVia = 2131820891;

        public static int Theme_ElneVia_Splash = 2131820892;

        public static int Theme_VideoPlayer = 2131820893;

    }

    public static final class xml {

        private xml() {

        }

        public static int network_security_config = 2131951618;

    }


    
}
