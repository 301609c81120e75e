/*
 * Packs an effect list by hand with msgpack's Packer, reads it back through MessagePack into
 * EffectProtocol.EffectList, and checks fields of the list, its first package and that package's
 * first item. A second test checks how mapEffectType turns source type numbers into effect codes.
 */
package com.lemon.faceu.plugin.camera.decorate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * J21: an effect list downloaded as msgpack is read into the effect package model.
 */
public class EffectProtocolTest {

    @Test
    public void effectListIsReadFromMsgpack() throws IOException {
        // as on Android, where msgpack builds its templates by reflection, not generated code
        System.setProperty("msgpack.dynamic-codegen.enabled", "false");
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(out);
        // Outer array of four: the id "stickers", 3, 1, then an array of one package. The package
        // array holds eight values: seven scalars, then its own array of one item, which has ten
        // values.
        packer.writeArrayBegin(4).write("stickers").write(3).write(1)
                .writeArrayBegin(1)
                // a package written by an older server: no type field
                .writeArrayBegin(8).write(7).write("Cats").write("http://icon").write("md5").write(2)
                .write(1).write(5)
                .writeArrayBegin(1)
                .writeArrayBegin(10).write(70001).write("cat ears").write("70001.zip").write(4)
                .write("http://item").write("itemmd5").write(4).write(300).write(5).write("cats")
                .writeArrayEnd()
                .writeArrayEnd()
                .writeArrayEnd()
                .writeArrayEnd()
                .writeArrayEnd();

        EffectProtocol.EffectList list = msgpack.read(out.toByteArray(), EffectProtocol.EffectList.class);

        assertEquals("stickers", list.packageId);
        EffectProtocol.EffectPackage pkg = list.packages[0];
        assertEquals("Cats", pkg.title);
        // No type value was packed for the package, yet it reads back as MODE_NORMAL.
        assertEquals(EffectProtocol.MODE_NORMAL, pkg.type);
        EffectProtocol.EffectInfo info = pkg.items[0];
        assertEquals(70001, info.id);
        assertEquals("70001.zip", info.fileName);
        assertEquals(0, info.extra);
        assertEquals(6, EffectProtocol.mapEffectType(info.type));
    }

    @Test
    public void unknownSourceTypesMapToZero() {
        // The two named constants and 9 map to 1, 2 and 13; 10 has no mapping and falls to 0.
        assertEquals(1, EffectProtocol.mapEffectType(EffectProtocol.TYPE_STICKER));
        assertEquals(2, EffectProtocol.mapEffectType(EffectProtocol.TYPE_FILTER));
        assertEquals(13, EffectProtocol.mapEffectType(9));
        assertEquals(0, EffectProtocol.mapEffectType(10));
    }
}
