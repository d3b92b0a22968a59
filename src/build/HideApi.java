import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jdk.internal.org.objectweb.asm.ClassReader;
import jdk.internal.org.objectweb.asm.ClassVisitor;
import jdk.internal.org.objectweb.asm.ClassWriter;
import jdk.internal.org.objectweb.asm.MethodVisitor;
import jdk.internal.org.objectweb.asm.Opcodes;

/**
 * android-all holds the framework's hidden API, which the public SDK that apps compile against
 * leaves out. Context.getUserId() is one such member, and it clashes with the app's own
 * BaseAuthenticatedActivity.getUserId(). This writes copies of the classes without it, which the
 * build puts before android-all for javac alone; at run time the app gets android-all unchanged.
 *
 * <p>Usage: java --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED HideApi.java
 * ANDROID_ALL_JAR OUTPUT_DIR
 */
public class HideApi {

    private static final String[] CLASSES = {"android/content/Context", "android/content/ContextWrapper"};
    private static final String METHOD = "getUserId";
    private static final String DESCRIPTOR = "()I";

    public static void main(String[] args) throws Exception {
        try (ZipFile jar = new ZipFile(args[0])) {
            for (String name : CLASSES) {
                ZipEntry entry = jar.getEntry(name + ".class");
                ClassWriter writer = new ClassWriter(0);
                try (InputStream in = jar.getInputStream(entry)) {
                    new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM8, writer) {
                        @Override
                        public MethodVisitor visitMethod(int access, String method, String descriptor,
                                                         String signature, String[] exceptions) {
                            if (METHOD.equals(method) && DESCRIPTOR.equals(descriptor)) {
                                return null;
                            }
                            return super.visitMethod(access, method, descriptor, signature, exceptions);
                        }
                    }, 0);
                }
                Path out = Paths.get(args[1], name + ".class");
                Files.createDirectories(out.getParent());
                Files.write(out, writer.toByteArray());
            }
        }
    }
}
