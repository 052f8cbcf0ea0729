#version 150
// WinterEffect's full-screen pass: the scene fades into the snow haze with distance; the head lamp
// lights a soft cone in the middle of the view.
uniform sampler2D Color;
uniform sampler2D Depth;
uniform mat4 InverseProjection;
uniform float Fog;
uniform float Visibility;
uniform float Lamp;
uniform float Daylight;
in vec2 uv;
out vec4 fragColor;

void main() {
    vec3 scene = texture(Color, uv).rgb;
    vec4 view = InverseProjection * vec4(uv * 2.0 - 1.0, texture(Depth, uv).r * 2.0 - 1.0, 1.0);
    float distance = length(view.xyz / view.w);
    float haze = clamp(Fog * smoothstep(0.0, max(Visibility, 1.0), distance), 0.0, 1.0);
    float cone = Lamp * (1.0 - smoothstep(0.05, 0.35, length(uv - 0.5)));
    vec3 snow = vec3(0.82, 0.86, 0.90) * Daylight;
    fragColor = vec4(mix(scene, snow, haze * (1.0 - 0.5 * cone)) + cone * 0.15 * vec3(1.0, 0.95, 0.8), 1.0);
}
