/*
 * Tells whether each of two WhatsApp packages is installed and enabled. It asks an installed one,
 * through its sticker_whitelist_check provider, whether a pack of this app's provider is already
 * added. The provider is resolved through PackageManager before it is queried.
 */
package mensagens.amor.carinho.stickers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks an installed WhatsApp variant, through its whitelist provider, whether it already has one
 * of this app's sticker packs.
 */
public class WhitelistCheck {

    private static final String WHATSAPP = "com.whatsapp";
    private static final String WHATSAPP_BUSINESS = "com.whatsapp.w4b";

    public static boolean isWhatsAppInstalled(PackageManager packageManager) {
        return isPackageInstalled(WHATSAPP, packageManager);
    }

    public static boolean isWhatsAppBusinessInstalled(PackageManager packageManager) {
        return isPackageInstalled(WHATSAPP_BUSINESS, packageManager);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // A disabled app counts as not installed, and an unknown package gives false.
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A variant that is not installed counts as having the pack, so addStickerPack sends the pack
     * to the installed one.
     */
    public static boolean isWhitelistedInWhatsApp(Context context, String identifier) {
        return isWhitelisted(context, identifier, WHATSAPP);
    }

    public static boolean isWhitelistedInWhatsAppBusiness(Context context, String identifier) {
        return isWhitelisted(context, identifier, WHATSAPP_BUSINESS);
    }

    private static boolean isWhitelisted(Context context, String identifier, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        if (!isPackageInstalled(packageName, packageManager)) {
            // Not installed gives true, while an installed app without the provider gives false
            // below.
            return true;
        }
        // For the main package this is com.whatsapp.provider.sticker_whitelist_check.
        String authority = packageName + ".provider.sticker_whitelist_check";
        if (packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA) == null) {
            return false;
        }
        // This app's authority and the pack identifier go as query parameters of is_whitelisted.
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                .appendQueryParameter("identifier", identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // True only with a non-null cursor whose first row has result 1. No row, another value
            // or a null cursor give false, and a missing result column throws.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
