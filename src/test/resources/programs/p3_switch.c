#include <stdio.h>

int classify(int d)
{
	int r;
	switch (d) {
	case 3: r = 30; break;
	case 4: r = 41; break;
	case 5: r = 52; break;
	case 6: r = 63; break;
	case 7: r = 74; break;
	case 8: r = 85; break;
	case 9: r = 96; break;
	default: r = -1; break;
	}
	return r;
}

int main(void)
{
	int d;
	scanf("%i", &d);
	printf("code %i\n", classify(d));
	switch (d) {
	case 3: printf("three\n"); break;
	case 4: printf("four\n"); break;
	case 5: printf("five\n"); break;
	case 6: printf("six\n"); break;
	case 7: printf("seven\n"); break;
	default: printf("other\n"); break;
	}
	return 0;
}
