package resources;

import com.obvenor.contactwallpaper.R;

public class ResourceIds {
    public static final int ad_media = R.id.ad_media;
    public static final int ad_headline = R.id.ad_headline;
    public static final int ad_body = R.id.ad_body;
    public static final int ad_call_to_action = R.id.ad_call_to_action;
    public static final int ad_icon = R.id.ad_icon;
}
