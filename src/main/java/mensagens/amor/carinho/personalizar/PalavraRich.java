/*
 * One token produced by Background.layoutText: the word or space, its 1-based line, bold and <r>
 * flags, and its pixel width, which drawText may widen for justified gaps.
 */
package mensagens.amor.carinho.personalizar;

class PalavraRich {
    protected boolean bold = false;
    protected int line = 1;
    protected boolean red = false;
    protected String word;
    protected float width = 0.0f;

    public PalavraRich(String word) {
        this.word = word;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setRed(boolean red) {
        this.red = red;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
