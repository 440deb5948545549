#!/usr/bin/env bash
# Android build step that Maven has no plugin for, run by the exec plugin: unpacks the AARs that
# copy-dependencies put in target/aar (their classes go to target/classes, or to target/test-classes
# for the androidx.test ones Robolectric brings), then has Debian's aapt make the R classes, for this
# app and for the support packages with their own R, and pack the resources APK that Robolectric reads.
set -e
target=$1
framework=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -q "$aar" -d "$dir"
  case ${aar##*/} in
    androidx.*) classes=$target/test-classes ;;
    *) classes=$target/classes ;;
  esac
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$classes"
  fi
done
# The jars' manifests are no part of the classes; the build's own META-INF is copied in later.
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"
support=$target/aar/com.android.support
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res \
  -S "$support.appcompat-v7/res" -S "$support.recyclerview-v7/res" \
  -S "$support.support-compat/res" -S "$support.coordinatorlayout/res" \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.apk"
