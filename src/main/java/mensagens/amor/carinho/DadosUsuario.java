package mensagens.amor.carinho;

/**
 * Counters kept for the user between launches, in the preferences "Dados": the number of shares
 * made and how many times each promotion has been shown.
 */
public class DadosUsuario {

    public static void load() {
        Confs.shareCount = getShareCount();
    }

    public static int getShareCount() {
        return Utilidades.getIntPref("Dados", "qtdCompartilhamentos");
    }

    /**
     * Counts one more share.
     */
    public static void update() {
        int count = getShareCount() + 1;
        Utilidades.putIntPref("Dados", "qtdCompartilhamentos", count);

        Confs.shareCount = count;
        Confs.adCount = count;
    }

    public static void incrementPromoViews(int idMidia) {
        Utilidades.putIntPref("Dados", "exibicoesPromo_" + idMidia, getPromoViews(idMidia) + 1);
    }

    public static int getPromoViews(int idMidia) {
        return Utilidades.getIntPref("Dados", "exibicoesPromo_" + idMidia);
    }
}
