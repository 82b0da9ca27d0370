#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after
# maven-dependency-plugin copied every AAR into target/aar/{main,test}.
#  1. unpacks each AAR into target/aar-unpacked/<groupId.artifactId-version>/
#  2. puts its classes.jar (and libs/*.jar) into target/classes (main AARs)
#     or target/test-classes (test-only AARs, e.g. androidx.test:monitor),
#     because Maven itself puts no AAR on a class path
#  3. runs Debian's aapt over the app's res + every AAR's res:
#     R.java for the app and for each library package  -> target/generated-sources/r
#     binary resource apk (resources.arsc + compiled xml + manifest + assets)
#                                                      -> target/resources.ap_
set -euo pipefail

: "${TARGET:?TARGET (project.build.directory) not set}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
BASEDIR="$(cd "$(dirname "$0")/.." && pwd)"
AAPT="${AAPT:-aapt}"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

UNPACKED="$TARGET/aar-unpacked"
GEN="$TARGET/generated-sources/r"
ASSETS="$TARGET/merged-assets"
rm -rf "$UNPACKED" "$GEN" "$ASSETS"
mkdir -p "$UNPACKED" "$GEN" "$ASSETS" "$TARGET/classes" "$TARGET/test-classes"
# app assets first; library assets are added below without overwriting (app wins)
[ -d "$BASEDIR/src/main/assets" ] && cp -R "$BASEDIR/src/main/assets/." "$ASSETS/"

res_args=()
extra_pkgs=()

extract_jar() { # $1 = jar, $2 = dest; leaves out META-INF (manifests, *.version, proguard rules)
  local excl=()
  # (no grep -q: with pipefail its early exit can SIGPIPE unzip and flip the test)
  if unzip -Z1 "$1" | grep '^META-INF/' >/dev/null; then excl=(-x 'META-INF/*'); fi
  # exit 11 = nothing left to extract (support-v4 28.0.0's classes.jar holds only META-INF)
  unzip -qq -o "$1" -d "$2" "${excl[@]}" || [ $? -eq 11 ]
}

unpack() { # $1 = aar file, $2 = class output dir
  local aar="$1" out="$2" name dir jar pkg
  name="$(basename "$aar" .aar)"
  dir="$UNPACKED/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    extract_jar "$jar" "$out"
  done
  # library assets (e.g. fonts, configs) merge under the app's
  if [ -d "$dir/assets" ]; then cp -R -n "$dir/assets/." "$ASSETS/"; fi
  # library resources take part in the app's resource table
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    res_args+=(-S "$dir/res")
  fi
  # R class for every library that declares symbols (as the Android Gradle plugin does)
  if [ -s "$dir/R.txt" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)"
    [ -n "$pkg" ] && extra_pkgs+=("$pkg")
  fi
}

shopt -s nullglob
for aar in "$TARGET"/aar/main/*.aar; do unpack "$aar" "$TARGET/classes"; done
for aar in "$TARGET"/aar/test/*.aar; do unpack "$aar" "$TARGET/test-classes"; done

# the app's own library package com.mivanix.eputils gets its R from the same resources
extra_pkgs+=(com.mivanix.eputils)
extra="$(printf '%s\n' "${extra_pkgs[@]}" | sort -u | paste -sd: -)"

# App res first: with several -S, the first match (left to right) wins.
echo "android-prepare: aapt: app res + $(( ${#res_args[@]} / 2 )) library res dirs; R.java also for: ${extra//:/ }"
"$AAPT" package -f -m \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  -A "$ASSETS" \
  --auto-add-overlay \
  --no-version-vectors \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"
# the app keeps its own com.mivanix.maiche.Manifest (permission names) in src/main/java
rm -f "$GEN/com/mivanix/maiche/Manifest.java" "$GEN/com/mivanix/eputils/Manifest.java"
