#!/bin/bash
# Build step (generate-sources): unpacks the AARs that Maven copied into target/aar/main and
# target/aar/test, puts their classes into target/classes or target/test-classes, and links the
# app's resources with theirs into R classes (target/generated-sources/r) and target/app.ap_.
set -e
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res=()
packages=()
for scope in main test; do
    classes=target/classes
    [ $scope = test ] && classes=target/test-classes
    mkdir -p $classes
    for aar in target/aar/$scope/*.aar; do
        name=$(basename "$aar" .aar)
        [ $scope = test ] && [ -e target/aar/main/$name.aar ] && continue
        dir=target/aar/unpacked/$name
        rm -rf $dir && mkdir -p $dir
        unzip -q -o "$aar" -d $dir
        for jar in $dir/classes.jar $dir/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d $classes
        done
        rm -rf $classes/module-info.class $classes/META-INF/versions
        [ $scope = main ] || continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)")
        if [ -d $dir/res ]; then
            # aapt v1 doesn't read aapt2's short <id name="x"/>
            find $dir/res -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            res+=(-S $dir/res)
        fi
    done
done
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I $FRAMEWORK --extra-packages "$extra" -J target/generated-sources/r -F target/app.ap_
