#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has
# copied every AAR of the dependency tree to <build-dir>/aars/.
# Usage: android-prep.sh <basedir> <build-dir> <app-package> [extra R packages, ':'-separated]
set -euo pipefail
base=$1 out=$2 pkg=$3 pkgs=${4:-}
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] ||
  { echo "need Debian packages: apt-get install -y aapt android-framework-res" >&2; exit 1; }
x() { # unzip $1 into $2 (an AAR is a zip); unzip is fast, jar (JDK) is the fallback
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2" || [ $? -eq 1 ]; else (cd "$2" && jar xf "$1"); fi; }
aars=$out/aars classes=$out/classes gen=$out/generated-sources/r
mkdir -p "$classes" "$gen"
res=() skipped=()
# androidx 1.0.0 AARs (pulled in by Play services >= 17 / Firebase) carry the same resources as the
# support library 28.0.0 AARs under the same names; both sets together make aapt fail
# ("Attribute ... already defined with incompatible format"). When support AARs are present, the
# androidx AARs' res/ is left out; their R classes are still generated (--extra-packages) from the
# support library's identical resources.
skip_res=
if compgen -G "$aars/com.android.support.*.aar" >/dev/null; then skip_res='androidx.*'; fi
for aar in "$aars"/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; x "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do   # AAR classes -> compile + test class path
    if [ -f "$j" ]; then x "$j" "$classes"; fi
  done
  # shellcheck disable=SC2053
  if [ -n "$skip_res" ] && [[ $(basename "$aar") == $skip_res ]]; then skipped+=("$d")
  elif [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then                      # library with resource ids: its own R class
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case ":$pkgs:" in *":$p:"*) ;; *) pkgs=${pkgs:+$pkgs:}${p:?"no package in $d"} ;; esac
  fi
done
rm -f "$classes/META-INF/MANIFEST.MF"
# every resource a skipped AAR declares must be declared by a kept one
if [ ${#skipped[@]} -gt 0 ]; then
  kept=$(for a in "$aars"/*/R.txt; do case " ${skipped[*]} " in *" ${a%/R.txt} "*) ;; *) cat "$a" ;; esac; done |
         awk '{print $2"/"$3}' | sort -u)
  missing=$(for d in "${skipped[@]}"; do [ -f "$d/R.txt" ] && awk '{print $2"/"$3}' "$d/R.txt"; done | sort -u |
            comm -23 - <(echo "$kept"))
  if [ -n "$missing" ]; then echo "android-prep: skipped androidx res declares what no kept AAR does:" $missing >&2; exit 1; fi
fi
# R.java for the app package and every library package (same ids) + the compiled resource APK
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" -I "$fw" \
  --custom-package "$pkg" ${pkgs:+--extra-packages "$pkgs"} \
  -J "$gen" -F "$out/resources.ap_"
# Robolectric (default binary resources) reads this from the test class path, as AGP writes it
mkdir -p "$out/test-classes/com/android/tools"
# (the manifest too: Robolectric registers the receivers it declares only from this one)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$out/resources.ap_" "$base/src/main/AndroidManifest.xml" \
  > "$out/test-classes/com/android/tools/test_config.properties"
# the engine stand-in's empty libcocos2dcpp.so: Robolectric does not intercept System.loadLibrary in app classes
mkdir -p "$out/native"
gcc -shared -fPIC -o "$out/native/libcocos2dcpp.so" "$base/stubs/native/cocos2dcpp.c"
