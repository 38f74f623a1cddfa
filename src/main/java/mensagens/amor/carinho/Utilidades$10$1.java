package mensagens.amor.carinho;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.io.File;

class Utilidades$10$1 implements Anuncios.OnIntersticialCompleted {
Utilidades$10 owner;
File file;
Uri uri;
 Utilidades$10$1(Utilidades$10 owner,File file,Uri uri)
{
	this.owner = owner;
	this.file = file;
	this.uri = uri;
}	


                            @Override
                            public void onCompleted(boolean dontShowAgain) {
                                if (owner.type == 3) {
                                    if (file.exists()) {
										if(!Utilidades.hasStoragePermission()) 
										{
										
											owner.executors.getMainThreadExecutor().execute(new Utilidades$10$1$1(this));
										}
										else
										{
                                        owner.executors.getBackgroundExecutor().execute(new Utilidades$10$1$2(this));
										}
                                    } else {
                                        Toasty.normal(Utilidades.getContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    boolean isWhatsApp = owner.type == 0;


                                    // The single & does not short-circuit, so isWhatsAppInstalled
                                    // is evaluated even when the type is not 0.
                                    if (isWhatsApp & Utilidades.isWhatsAppInstalled()) {
                                        AppShare whatsapp =
                                                new AppShare("com.whatsapp", Intent.ACTION_SEND, "Whatsapp", R.drawable.whatsapp, "whatsapp");
                                        Utilidades.shareMediaDefault(whatsapp, owner.activity, uri, "video/*", "", owner.id,dontShowAgain, 7);

                                    } else {
                                        Utilidades.shareWithListener(owner.activity, owner.id, 7, "video/*", uri, "", dontShowAgain, 7,new Utilidades$10$1$3(this));
                                    }
                                }
                            }
                        }
