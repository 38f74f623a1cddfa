package mensagens.amor.carinho.tempatescommons.Objects;

/**
 * A text object of a template whose text holds %placeholders%: the object's id, its original
 * text (the template) and the name of its first placeholder, the field's starting value.
 */
public class EditableText {

    private final String objectId;
    private final String template;
    private final String text;

    public EditableText(String objectId, String template, String text) {
        this.objectId = objectId;
        this.template = template;
        this.text = text;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public String getTemplate() {
        return this.template;
    }

    public String getText() {
        return this.text;
    }
}
