#!/bin/bash
# Run by Maven (pom.xml) before compiling. Unpacks the AARs that Maven copied into
# target/aar/classes (the app's) and target/aar/test-classes (Robolectric's): their classes go
# into target/classes and target/test-classes, their res/ is merged with src/main/res by Debian's
# aapt into target/resources.ap_, with R classes for the library packages, which Robolectric reads
# through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
out=target
rm -rf "$out/aar/res" "$out/generated-sources/r"
mkdir -p "$out/aar/res" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

res=(-S src/main/res)
packages=()
for aar in "$out"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir=$out/aar/res/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d "$out/$scope"
  [[ $scope == classes ]] || continue
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  # androidx.fragment's R is compiled from src/main/java with its own numbers.
  [[ $package == androidx.fragment ]] || packages+=("$package")
  [[ -d $dir/res ]] && res+=(-S "$dir/res")
done

# The AARs are written for aapt2; three of their forms are rewritten for aapt v1.
find "$out/aar/res" -path '*/values*/*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find "$out/aar/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --custom-package "${packages[0]}" --extra-packages "$(IFS=:; echo "${packages[*]:1}")"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.syvatix.syvatix
EOF
