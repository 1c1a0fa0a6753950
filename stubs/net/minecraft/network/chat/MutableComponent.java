// Stand-in for Minecraft's MutableComponent: a literal or translatable text with a style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Builds chat text from a literal or an en_us translation pattern, followed by appended siblings;
 * it keeps formats as a plain list, whereas Minecraft's MutableComponent holds a Style object.
 */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    /** host-side: the colours and formats applied, in order. */
    public final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style.addAll(List.of(formats));
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text != null ? text : format());
        for (Component s : siblings) {
            b.append(s.getString());
        }
        return b.toString();
    }

    /** The en_us pattern with %s, %1$s and %% filled in; the key itself when they do not fit. */
    private String format() {
        String pattern = Language.getInstance().getOrDefault(key, key);
        Matcher m = Pattern.compile("%(?:(\\d+)\\$)?([s%])").matcher(pattern);
        StringBuilder b = new StringBuilder();
        int next = 0;
        try {
            while (m.find()) {
                int i = m.group(2).equals("%") ? -1 : m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = i < 0 ? "%" : args[i];
                String text = arg instanceof Component c ? c.getString() : String.valueOf(arg);
                m.appendReplacement(b, Matcher.quoteReplacement(text));
            }
        } catch (RuntimeException e) {
            return key;
        }
        return m.appendTail(b).toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
