#version 150

uniform float SmokeTime;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    // v runs from -1 at one edge of the band to 1 at the other; the smoke is densest at the centre.
    float edge = 1.0 - abs(texCoord0.y);
    float drift = 0.85 + 0.15 * sin(texCoord0.x * 6.0 - SmokeTime);
    float alpha = vertexColor.a * edge * edge * drift;
    if (alpha < 0.004) {
        discard;
    }
    fragColor = vec4(vertexColor.rgb, alpha);
}
