package app.message;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds an exception cause with multiple messages and context information.
 * Messages are translatable.
 */
public class MultiMessageException implements Serializable {
    /** Serialization constant. */
    private static final long serialVersionUID = -6024911025449780478L;

    /** Exception cause. */
    private Throwable cause;

    /** Message templates. */
    private List messages;

    /** Message template arguments. */
    private List arguments;

    /** Arbitrary context. */
    private Map context;

    /**
     * Creates new empty instance.
     */
    public MultiMessageException(final Throwable cause) {
        this.cause = cause;
        // messages and arguments are parallel lists: the template at index i is formatted with the
        // argument array at the same index, so both must always grow together.
        messages = new ArrayList();
        arguments = new ArrayList();
        context = new HashMap();
    }

    /**
     * Format all messages.
     *
     * @param locale Locale to translate messages into
     * @param joiner Message joiner
     * @return translated messages
     */
    private String formatMessages(final Locale locale, final String joiner) {
        final StringBuilder message = new StringBuilder();
        final int len = messages.size();
        // Each template is localized first, then filled by MessageFormat in the same locale; e.g.
        // "a {0}" with {1} and "b" joined by ": " give "a 1: b".
        for (int c = 0, end = len; c < end; ++c) {
            final int i = c;
            final MessageTemplate template = (MessageTemplate) messages.get(i);
            final Object[] params = (Object[]) arguments.get(i);
            message.append(new MessageFormat(
                template.format(locale), locale)
                .format(params));
            if (i + 1 < len) {
                message.append(joiner);
            }
        }
        return message.toString();
    }

    /**
     * Context reader.
     *
     * @param in input stream
     */
    private void readContext(final ObjectInputStream in) {
        try {
            final int contextSize = in.readInt();
            context = new HashMap();
            for (int i = 0; i < contextSize; ++i) {
                // Keys are read back as Strings, so a context key of any other type fails this
                // cast on deserialization.
                final String key = (String) in.readObject();
                final Object value = in.readObject();
                context.put(key, value);
            }
        }
        catch (final Throwable t) {
            throw cause(t);
        }
    }

    /**
     * Message and argument reader.
     *
     * @param in input stream
     */
    private void readMessages(final ObjectInputStream in) {
        try {
            final int messageNumber = in.readInt();
            // A negative count makes the ArrayList constructor throw; like any read error, it
            // propagates unwrapped through cause.
            messages = new ArrayList(messageNumber);
            arguments = new ArrayList(messageNumber);
            for (int i = 0; i < messageNumber; ++i) {
                final MessageTemplate template = (MessageTemplate) in.readObject();
                messages.add(template);
                final Object[] parameters = new Object[in.readInt()];
                for (int p = 0; p < parameters.length; ++p) {
                    parameters[p] = in.readObject();
                }
                arguments.add(parameters);
            }
        }
        catch (final Throwable t) {
            throw cause(t);
        }
    }

    /**
     * Renders to printable presentation.
     *
     * @param object object to render
     * @return printable presentation
     */
    private String describeUnserializable(final Object object) {
        return "[Object could not be serialized: "
            + object.getClass().getName() + "]";
    }

    /**
     * Context writer.
     *
     * @param out output stream
     */
    private void writeContext(final ObjectOutputStream out) {
        try {
            out.writeInt(context.size());
            for (final Iterator i = context.entrySet().iterator(); i.hasNext();) {
                final Map.Entry e = (Map.Entry) i.next();
                out.writeObject(e.getKey());
                final Object value = e.getValue();
                // A value that is not Serializable is written as a descriptive String instead, so
                // reading back yields that String and not the original object.
                if (value == null || value instanceof Serializable) {
                    out.writeObject(value);
                }
                else {
                    out.writeObject(describeUnserializable(value));
                }
            }
        }
        catch (final Throwable t) {
            throw cause(t);
        }
    }

    /**
     * Message and argument writer.
     *
     * @param out output stream
     */
    private void writeMessages(final ObjectOutputStream out) {
        try {
            final int messageNumber = messages.size();
            out.writeInt(messageNumber);
            for (int i = 0; i < messageNumber; ++i) {
                // For each message the stream holds the template, the argument count, then each
                // argument; readMessages depends on this layout.
                out.writeObject((MessageTemplate) messages.get(i));
                final Object[] parameters = (Object[]) arguments.get(i);
                out.writeInt(parameters.length);
                for (int p = 0; p < parameters.length; ++p) {
                    final Object parameter = parameters[p];
                    if (parameter == null || parameter instanceof Serializable) {
                        out.writeObject(parameter);
                    }
                    else {
                        out.writeObject(describeUnserializable(parameter));
                    }
                }
            }
        }
        catch (final Throwable t) {
            throw cause(t);
        }
    }

    /**
     * Object reader.
     *
     * @param in input stream
     */
    private void readObject(final ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // The read order must mirror writeObject exactly: cause, then messages with their
        // arguments, then context.
        cause = (Throwable) in.readObject();
        readMessages(in);
        readContext(in);
    }

    /**
     * Object writer.
     *
     * @param out output stream
     */
    private void writeObject(final ObjectOutputStream out)
        throws IOException {
        out.writeObject(cause);
        writeMessages(out);
        writeContext(out);
    }

    /**
     * Add new message.
     *
     * @param messageTem message template to add
     * @param messagePa arguments to add
     */
    public void addMessage(final MessageTemplate messageTem, final Object... messagePa) {
        messages.add(messageTem);
        // Arguments are flattened so nested arrays supply separate positional arguments: (t, new
        // Object[]{a, b}, c) fills {0}, {1} and {2}.
        arguments.add(ArrayFlatten.flatten(messagePa));
    }

    /**
     * Exception message rendered in the default locale.
     *
     * @return interpolated message
     */
    public String getMessage() {
        return getMessage(Locale.getDefault());
    }

    /**
     * Exception message rendered in the US locale.
     *
     * @return interpolated message
     */
    public String getUsMessage() {
        return getMessage(Locale.US);
    }

    /**
     * Localized exception message.
     *
     * @param locale Locale to translate messages into
     * @return interpolated message
     */
    public String getMessage(final Locale locale) {
        return formatMessages(locale, ": ");
    }

    /**
     * Sneaky throw workaround.
     */
    private static <T extends Throwable> RuntimeException cause(final Throwable t) throws T {
        // This rethrows t unchanged, including checked exceptions, without declaring them; the
        // return type only lets callers write "throw cause(t)".
        throw (T) t;
    }
}
