/*
 * Builds a fixed set of four text-layout presets in the constructor. Each preset is a Style whose
 * phrase, quote and author slots are filled with newly configured TextCreate objects. Any field a
 * preset does not assign keeps its TextCreate default, so only the differences from those defaults
 * are written here. The list is a raw ArrayList, so readers must cast each element to Style, and
 * insertion order fixes each preset's index.
 */
package mensagens.amor.carinho.criar.classes;

import java.util.ArrayList;

public class Styles {
    /**
     * Holds style1, style2, style4 and style5 at indices 0 to 3, in that order. No style3 is
     * built, so index 2 is style4.
     */
    public ArrayList styles = new ArrayList();

    public Styles() {

        // First preset: a left-aligned phrase placed by offset on the default canvas anchor, a
        // right-aligned quote anchored to the quote position, and a right-aligned author block.
        Style style1 = new Style();
        TextCreate phrase1 = new TextCreate();
        phrase1.offsetX = 5;
        phrase1.offsetY = 5;
        phrase1.width = 60;
        phrase1.height = 40;
        phrase1.alignment = TextCreate.TextAlignment.left;
        TextCreate quotestyle1 = new TextCreate();
        quotestyle1.relativePosition = TextCreate.RelativePosition.quote;
        quotestyle1.width = 50;
        quotestyle1.height = 10;
        quotestyle1.alignment = TextCreate.TextAlignment.right;
        // Set to 0 explicitly, which is a different stored value from the -1 a new TextCreate
        // starts with.
        quotestyle1.marginLeft = 0;
        quotestyle1.lineSpacing = 3;
        TextCreate authorstyle1 = new TextCreate();

        // The author block sets margins rather than offsets, so its offsets stay 0 and its anchor
        // stays canvas.
        authorstyle1.marginLeft = 5;
        authorstyle1.marginTop = 5;
        authorstyle1.width = 80;
        authorstyle1.height = 20;
        authorstyle1.alignment = TextCreate.TextAlignment.right;

        style1.phrase = phrase1;
        style1.quote = quotestyle1;
        style1.author = authorstyle1;
        this.styles.add(style1);



        Style style2 = new Style();
        TextCreate phrase2 = new TextCreate();
        // Unlike the other presets, this phrase is anchored to the highlight position instead of
        // the canvas.
        phrase2.relativePosition = TextCreate.RelativePosition.highlight;
        phrase2.offsetX = 0;
        phrase2.lineSpacing = 3;
        phrase2.width = 60;
        phrase2.height = 50;
        phrase2.alignment = TextCreate.TextAlignment.left;

        TextCreate quotestyle2 = new TextCreate();
        quotestyle2.relativePosition = TextCreate.RelativePosition.quote;
        quotestyle2.width = 50;
        quotestyle2.height = 10;
        quotestyle2.alignment = TextCreate.TextAlignment.left;
        quotestyle2.offsetX = 0;
        quotestyle2.lineSpacing = 3;

        TextCreate authorstyle2 = new TextCreate();
        authorstyle2.offsetX = 5;
        authorstyle2.offsetY = 15;
        authorstyle2.width = 80;
        authorstyle2.height = 20;
        authorstyle2.alignment = TextCreate.TextAlignment.left;

        style2.phrase = phrase2;
        style2.quote = quotestyle2;
        style2.author = authorstyle2;
        this.styles.add(style2);




        // Third preset in the list: every block is bold and centered.
        Style style4 = new Style();

        TextCreate phrase4 = new TextCreate();
        phrase4.bold = true;
        phrase4.width = 60;
        phrase4.height = 50;
        phrase4.alignment = TextCreate.TextAlignment.center;
        phrase4.offsetX = 5;
        phrase4.offsetY = 5;

        TextCreate quotestyle4 = new TextCreate();
        quotestyle4.relativePosition = TextCreate.RelativePosition.quote;
        quotestyle4.width = 50;
        quotestyle4.height = 10;
        quotestyle4.alignment = TextCreate.TextAlignment.center;
        quotestyle4.bold = true;
        quotestyle4.lineSpacing = 3;

        TextCreate authorstyle4 = new TextCreate();
        authorstyle4.marginTop = 5;
        authorstyle4.bold = true;
        authorstyle4.width = 80;
        authorstyle4.height = 20;
        authorstyle4.alignment = TextCreate.TextAlignment.center;

        style4.phrase = phrase4;
        style4.quote = quotestyle4;
        style4.author = authorstyle4;
        this.styles.add(style4);


        Style style5 = new Style();
        TextCreate phrase5 = new TextCreate();

        phrase5.width = 60;
        phrase5.height = 50;
        phrase5.alignment = TextCreate.TextAlignment.left;
        phrase5.offsetX = 5;
        // This phrase sets a top margin of 8 alongside its X offset and leaves offsetY at 0.
        phrase5.marginTop = 8;

        TextCreate quotestyle5 = new TextCreate();
        quotestyle5.relativePosition = TextCreate.RelativePosition.quote;
        quotestyle5.width = 50;
        quotestyle5.height = 10;
        quotestyle5.alignment = TextCreate.TextAlignment.center;
        quotestyle5.lineSpacing = 3;
        quotestyle5.marginLeft = 5;

        TextCreate authorstyle5 = new TextCreate();
        // This author block sets both an offset and a margin.
        authorstyle5.offsetY = 5;
        authorstyle5.marginLeft = 5;
        authorstyle5.width = 80;
        authorstyle5.height = 20;
        authorstyle5.alignment = TextCreate.TextAlignment.right;

        style5.phrase = phrase5;
        style5.quote = quotestyle5;
        style5.author = authorstyle5;
        this.styles.add(style5);


    }

}
