#!/bin/bash
# Run by exec-maven-plugin in generate-sources, from the project root.
# $1 = class path of the jetifier jars (copied into target/jetifier by maven-dependency-plugin).
# Unpacks every AAR that copy-dependencies put in target/aars, rewrites the two support-library
# AARs to androidx with Jetify.java, puts all AAR classes in target/aar-classes (Kotlin's class
# path) and target/classes (javac and tests), and links app + library resources with Debian's aapt.
set -e
T=target; JCP="$1"
rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/aar-classes $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES=""; PKGS=""
for f in $T/aars/*.aar; do
  n=$(basename $f .aar)
  case $n in core-0.9.6.0|library-1.4.2) java -cp "$JCP" build/Jetify.java $f $T/aar/$n.aar; f=$T/aar/$n.aar;; esac
  mkdir -p $T/aar/$n; (cd $T/aar/$n && unzip -q -o "$OLDPWD/$f")
  if [ -f $T/aar/$n/classes.jar ]; then
    unzip -q -o $T/aar/$n/classes.jar -x 'META-INF/*' -d $T/aar-classes
    unzip -q -o $T/aar/$n/classes.jar -x 'META-INF/*' -d $T/classes
  fi
  [ -d $T/aar/$n/res ] && RES="$RES -S $T/aar/$n/res"
  PKGS="$PKGS:$(grep -o 'package="[^"]*"' $T/aar/$n/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages ${PKGS#:}:com.solvodex.nfcpaperanys -A src/main/assets -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
