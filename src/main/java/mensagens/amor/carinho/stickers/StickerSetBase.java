/*
 * Empty abstract base class that declares no fields or methods of its own.
 */
package mensagens.amor.carinho.stickers;

public abstract class StickerSetBase
{

}
