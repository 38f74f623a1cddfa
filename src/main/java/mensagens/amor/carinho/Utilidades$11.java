/*
 * Fresco data subscriber that receives the encoded bytes of a GIF and writes them to a temporary
 * .gif file in the cache share folder. It then shows a rewarded ad whose completion callback
 * shares or saves that file. The pooled buffer reference is released in finally, and the dialog is
 * dismissed on failure and after a successful write. The type and id fields are read later by the
 * completion callback through its owner reference.
 */
package mensagens.amor.carinho;

import android.app.Activity;
import android.app.Dialog;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Utilidades$11 extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {
Activity activity;
Dialog dialog;
int type,id;
 Utilidades$11(Activity act,int type,int id,Dialog dialog)
{
	this.activity = act;
	this.type = type;
	this.id = id;
	this.dialog = dialog;
}	

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                            Utilidades.dismissSafely(dialog);
                        }


                        @Override
                        protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
							InputStream is = null;

                                    // The result reference must be released by this subscriber;
                                    // the finally block does that with closeSafely even when the
                                    // write throws.
                                    final CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
                                    final PooledByteBuffer result = ref.get();
                                    is = new PooledByteBufferInputStream(result);
									try {
									File file = new File(Utilidades.getCachePath()+File.separator+Confs.getTempShareImageName());
									// mkdir creates only the last path element and returns false
									// if it already exists; createTempFile only needs the
									// directory to be present.
									file.mkdir();
									File tmpFile = File.createTempFile("temp",".gif",file);
									OutputStream out  =new FileOutputStream(tmpFile);
									byte[] buf = new byte[8192];
									int len;
									while ((len = is.read(buf)) > 0)
									out.write(buf, 0, len);
									out.close();
									is.close();
									
										ApplicationExecutors executors = new ApplicationExecutors();
									Anuncios.showRewardedVideo(activity, new Utilidades$11$1(this,tmpFile,executors));
									}catch (FileNotFoundException ex) {
                                        // I/O failures are rethrown as unchecked exceptions, so
                                        // the dialog dismiss after the try does not run when
                                        // writing the temp file fails.
                                        throw new RuntimeException(ex);
                                    } catch (IOException ex) {
                                        throw new RuntimeException(ex);
                                    } finally {
                                        CloseableReference.closeSafely(ref);
                                    }

                            Utilidades.dismissSafely(dialog);
                        }
					}
