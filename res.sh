#!/bin/bash
# Unpacks every AAR dependency, adds its classes to the build output and compiles src/main/res and
# stubs/res (the ids the IM stand-in owns) with the libraries' resources and src/main/assets into one
# resource apk, generating R.java for the app, for each library package and for the IM kit.
set -e
T=$(pwd)/target
S="-S src/main/res -S stubs/res"; P=":com.tencent.qcloud.tim.uikit"
mkdir -p $T/classes
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename $f .aar); rm -rf $d; mkdir -p $d
  # Libraries built on android.support are rewritten to androidx, as the Android build's Jetifier does.
  case $(basename $f) in com.yanzhenjie.*|com.yalantis.*)
    java -cp "$T/jetifier/*" Jetify.java $f $d.aar && f=$d.aar;; esac
  (cd $d && jar xf $f)
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && (mkdir -p $T/aar-classes && cd $T/aar-classes && jar xf $j && cd $T/classes && jar xf $j); done
  if [ -d $d/res ]; then
    S="$S -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    P="$P:$p"
  fi
done
mkdir -p $T/test-aar-classes
for f in $T/test-aars/*.aar; do
  [ -f $T/aars/$(basename $f) ] || (cd $T/test-aar-classes && jar xf $f classes.jar && jar xf classes.jar && rm classes.jar)
done
# Kotlin module files stay: kotlinc finds top-level functions such as core-ktx's through them.
find $T/classes/META-INF $T/aar-classes/META-INF -type f ! -name "*.kotlin_module" -delete 2>/dev/null || true
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  ${P:+--extra-packages ${P#:}} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.quamevex.zhadui
P
