#!/usr/bin/env bash
# The Android steps that Maven has no plugin for, run by maven-antrun-plugin at the compile phase:
# unpack the AARs that maven-dependency-plugin copied to target/aar, make R and the resource package
# with aapt, compile R and the library stand-ins in stubs/ with javac and the app with kotlinc, and
# put all classes in target/classes for the tests.
# Arguments: the compile class path and kotlinc's class path, as Maven gives them.
set -euo pipefail
COMPILE_CP=$1 KOTLINC_CP=$2
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PACKAGE=taldelia.kucingapes.simplewallpaper

rm -rf "$T/aar-x" "$T/r" "$T/java-classes" "$T/kotlin-classes"
mkdir -p "$T/aar-x" "$T/r" "$T/java-classes" "$T/kotlin-classes" "$T/classes"
RES=() PACKAGES=() CP=()
for aar in "$T"/aar/*.aar; do
  dir=$T/aar-x/$(basename "$aar" .aar)
  mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
  PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && CP+=("$jar"); done
done
# aapt1 rejects three forms in these AARs' resources: rewrite the unpacked copies.
find "$T/aar-x" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
find "$T/aar-x" -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" -I "$FRAMEWORK" -J "$T/r" \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -F "$T/resources.ap_"

for entry in ${COMPILE_CP//:/ }; do
  case "$entry" in *.aar|"$T/classes") ;; *) CP+=("$entry") ;; esac
done
CLASSPATH_ALL=$(IFS=:; echo "${CP[*]}")
javac -nowarn -Xlint:-options -proc:none -encoding UTF-8 -source 8 -target 8 -cp "$CLASSPATH_ALL" -d "$T/java-classes" \
  $(find "$T/r" -name '*.java') $(find stubs -name '*.java' -not -path 'stubs/api/*')
java -cp "$KOTLINC_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -d "$T/kotlin-classes" \
  -cp "$CLASSPATH_ALL:$T/java-classes" -jvm-target 1.8 -no-stdlib -no-reflect -nowarn \
  -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn \
  -Xplugin="$(tr ':' '\n' <<<"$KOTLINC_CP" | grep kotlin-android-extensions)" \
  -P "plugin:org.jetbrains.kotlin.android:package=$PACKAGE" \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
  src/main/java

cp -r "$T/java-classes/." "$T/kotlin-classes/." "$T/classes/"
for jar in "${CP[@]}"; do case "$jar" in "$T"/aar-x/*) (cd "$T/classes" && jar xf "$jar") ;; esac; done
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PACKAGE
PROPS
