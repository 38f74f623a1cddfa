/*
 * Pairs a template's numeric id with its file name and size; localFile is left unset by the
 * constructor.
 */
package mensagens.amor.carinho.quotetemplates.Objects;

import java.io.File;

public class QuoteTemplateObject {
    public int id;
    public String file;
    public long size;
    public File localFile;

    public QuoteTemplateObject(int id, String file, long size){
        this.id = id;
        this.file = file;
        this.size = size;
    }
}
