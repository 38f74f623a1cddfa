/*
 * Completion callback for the rewarded ad shown before sharing or saving a downloaded GIF. It
 * builds a FileProvider uri for the temp file first and then branches on the owner's type. Type 3
 * saves to the gallery, posting a permission request to the main thread when storage permission is
 * missing and otherwise running the MediaStore copy on the background executor. Other types share
 * the uri with the gif MIME type, through WhatsApp when type is 0 and WhatsApp is installed, or
 * else through Utilidades.shareWithListener. Any exception is recorded to Crashlytics and nothing
 * else happens.
 */
package mensagens.amor.carinho;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

class Utilidades$11$1 implements Anuncios.OnIntersticialCompleted {
Utilidades$11 owner;
ApplicationExecutors executors;
File file;
 Utilidades$11$1(Utilidades$11 owner,File file,ApplicationExecutors executors)
 {
	 this.owner = owner;
	 this.file = file;
	 this.executors = executors;
 }

                            @Override
                            public void onCompleted(boolean dontShowAgain) {
                                try {
                                    // The uri is computed before the type check, so if
                                    // FileProvider cannot map the file, the exception lands in the
                                    // catch below and even the save branch is skipped.
                                    final Uri uri = FileProvider.getUriForFile(Utilidades.getContext(), Utilidades.getContext().getPackageName() + ".fileprovider", file);
                                    if (owner.type == 3) {
                                        // When type is 3 and the file no longer exists, nothing is
                                        // shown.
                                        if (file.exists()) {
                                            if(!Utilidades.hasStoragePermission())
                                            {
                                                executors.getMainThreadExecutor().execute(new Utilidades$11$1$1(this));
                                            }
                                            else
                                            {
                                            executors.getBackgroundExecutor().execute(new Utilidades$11$1$2(this));
                                            }}
                                    } else {
                                        if (owner.type == 0 & Utilidades.isWhatsAppInstalled()) {
                                            AppShare whatsapp =
                                                    new AppShare("com.whatsapp", Intent.ACTION_SEND, "Whatsapp", R.drawable.whatsapp, "whatsapp");
                                            Utilidades.shareMediaDefault(whatsapp, owner.activity, uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif"), "", owner.id,dontShowAgain, 8);

                                        } else {
                                            Utilidades.shareWithListener(owner.activity, owner.id, 8, MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif"), uri, "", dontShowAgain, 8,new Utilidades$11$1$3(this));
                                        }
                                    }


                                } catch (Exception ex) {
                                    FirebaseCrashlytics.getInstance().recordException(ex);
                                }

                            }
                        }
