// Stand-in for Minecraft's NbtIo: reads and writes a CompoundTag as an uncompressed binary NBT file.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            writePayload(out, tag);
        }
    }

    /** The file's root compound, or null when the file does not exist. */
    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            if (in.readByte() != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag of " + path + " is not a compound");
            }
            in.readUTF();
            return (CompoundTag) readPayload(in, Tag.TAG_COMPOUND);
        }
    }

    private static int typeOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Double) return 6;
        if (value instanceof String) return 8;
        if (value instanceof ListTag) return 9;
        if (value instanceof CompoundTag) return Tag.TAG_COMPOUND;
        if (value instanceof int[]) return 11;
        throw new IllegalArgumentException("Cannot write " + value);
    }

    private static void writePayload(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Byte b) {
            out.writeByte(b);
        } else if (value instanceof Integer i) {
            out.writeInt(i);
        } else if (value instanceof Long l) {
            out.writeLong(l);
        } else if (value instanceof Double d) {
            out.writeDouble(d);
        } else if (value instanceof String text) {
            out.writeUTF(text);
        } else if (value instanceof int[] array) {
            out.writeInt(array.length);
            for (int element : array) out.writeInt(element);
        } else if (value instanceof ListTag list) {
            int elementType = list.isEmpty() ? 0 : typeOf(list.get(0));
            out.writeByte(elementType);
            out.writeInt(list.size());
            for (Tag element : list) {
                if (typeOf(element) != elementType) throw new IllegalArgumentException("Mixed tag types in a list");
                writePayload(out, element);
            }
        } else {
            for (Map.Entry<String, Object> entry : ((CompoundTag) value).values.entrySet()) {
                out.writeByte(typeOf(entry.getValue()));
                out.writeUTF(entry.getKey());
                writePayload(out, entry.getValue());
            }
            out.writeByte(0);
        }
    }

    private static Object readPayload(DataInputStream in, int type) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 6: return in.readDouble();
            case 8: return in.readUTF();
            case 11: {
                int[] array = new int[in.readInt()];
                for (int i = 0; i < array.length; i++) array[i] = in.readInt();
                return array;
            }
            case 9: {
                int elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add((Tag) readPayload(in, elementType));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (int entryType = in.readByte(); entryType != 0; entryType = in.readByte()) {
                    tag.values.put(in.readUTF(), readPayload(in, entryType));
                }
                return tag;
            }
            // Short, float, byte-array and long-array tags, which the NBT format defines and
            // Minecraft reads, end in this exception here.
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
