package raltetia.Strafes.mlib.classes;

/**
 * A placeholder, such as %amount%, and the text that replaces it.
 */
public class Replaceable {

	private String toReplace;
	private String replacement;

	public Replaceable(String toReplace, String replacement) {
		this.toReplace = toReplace;
		this.replacement = replacement;
	}

	public String apply(String text) {
		return text.replace(toReplace, replacement);
	}
}
