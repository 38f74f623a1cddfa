/*
 * Opens ActivityAbrirChave once Anuncios reports completion, passing the stored key id as a
 * decimal string, its name and isTexto. It starts from the adapter's activity and finishes that
 * activity when it is already ActivityAbrirChave. All four fields must be set before onCompleted
 * runs.
 */
package mensagens.amor.carinho;

import android.content.Intent;

class OnAbrirChaveCompleted implements Anuncios.OnIntersticialCompleted {
    int idChave;
    String nomeChave;
    boolean isTexto;
    AdapterMidias adapter;

    @Override
    public void onCompleted(boolean ganhou) {
        Intent intent = new Intent(AdapterMidias.getActivity(adapter), ActivityAbrirChave.class);
        intent.putExtra("idChave", Integer.valueOf(idChave).toString());
        intent.putExtra("nomeChave", nomeChave);
        intent.putExtra("isTexto", isTexto);
        AdapterMidias.getActivity(adapter).startActivity(intent);
        if (AdapterMidias.getActivity(adapter).getLocalClassName().equals("ActivityAbrirChave")) {
            AdapterMidias.getActivity(adapter).finish();
        }
    }
}
